// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), a multi-image picker not served by Maven Central.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaBean && String.valueOf(originalPath).equals(String.valueOf(((MediaBean) o).originalPath));
    }

    @Override
    public int hashCode() {
        return String.valueOf(originalPath).hashCode();
    }
}
