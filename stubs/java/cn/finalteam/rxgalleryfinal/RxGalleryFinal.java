// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), a multi-image picker not served by Maven Central.
// The picking hands on to the system's image picker through ui.activity.MediaActivity.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

public class RxGalleryFinal {

    private final Context context;
    private int maxSize = 1;
    private RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal multiple() {
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * The type is ignored here. In the library it chooses which image loader draws the picker's
     * pictures.
     */
    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    /** Opens the picker; the chosen pictures go to the subscriber as one ImageMultipleResultEvent. */
    public void openGallery() {
        MediaActivity.pending = subscriber;
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(MediaActivity.EXTRA_MAX_SIZE, maxSize);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
