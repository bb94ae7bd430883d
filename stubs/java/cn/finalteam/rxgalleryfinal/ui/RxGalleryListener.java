// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), a multi-image picker not served by Maven Central.
package cn.finalteam.rxgalleryfinal.ui;

import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

public class RxGalleryListener {

    private static RxGalleryListener instance;
    private IMultiImageCheckedListener multiImageCheckedListener;

    public static synchronized RxGalleryListener getInstance() {
        if (instance == null) {
            instance = new RxGalleryListener();
        }
        return instance;
    }

    public void setMultiImageCheckedListener(IMultiImageCheckedListener listener) {
        this.multiImageCheckedListener = listener;
    }

    public IMultiImageCheckedListener getMultiImageCheckedListener() {
        return multiImageCheckedListener;
    }
}
