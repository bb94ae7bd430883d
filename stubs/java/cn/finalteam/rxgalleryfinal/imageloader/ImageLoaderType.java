// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), a multi-image picker not served by Maven Central.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
