/*
 * Plain holder for a photo number, two crop-ratio values and a purpose, all stored as strings with
 * no validation.
 */
package com.dalsanex.tongren.bean;

public class PhotoInfo {
    private String photoNumber;
    /**
     * The crop ratios are strings, so callers must parse them before computing an aspect. For
     * example, "3" and "4" give 0.75 after conversion.
     */
    private String cropRatioWidth;
    private String cropRatioHeight;
    private String photoPurpose;

    public String getPhotoNumber() {
        return photoNumber;
    }

    public void setPhotoNumber(String photoNumber) {
        this.photoNumber = photoNumber;
    }

    public String getCropRatioWidth() {
        return cropRatioWidth;
    }

    public void setCropRatioWidth(String cropRatioWidth) {
        this.cropRatioWidth = cropRatioWidth;
    }

    public String getCropRatioHeight() {
        return cropRatioHeight;
    }

    public void setCropRatioHeight(String cropRatioHeight) {
        this.cropRatioHeight = cropRatioHeight;
    }

    public String getPhotoPurpose() {
        return photoPurpose;
    }

    public void setPhotoPurpose(String photoPurpose) {
        this.photoPurpose = photoPurpose;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes. A null field therefore prints as 'null' inside the
        // braces, not as an empty pair.
        return "PhotoInfo{" +
                "photoNumber='" + photoNumber + '\'' +
                ", cropRatioWidth='" + cropRatioWidth + '\'' +
                ", cropRatioHeight='" + cropRatioHeight + '\'' +
                ", photoPurpose='" + photoPurpose + '\'' +
                '}';
    }
}
