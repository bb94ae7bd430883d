// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), a multi-image picker not served by Maven Central.
package cn.finalteam.rxgalleryfinal.rxbus;

/** receives the picker's result event */
public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T t) throws Exception;

    /** hands the event on to onEvent */
    public void deliver(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
