/*
 * Collects one location result for the web page: a success flag, an error message, the province,
 * city and district, a detailed address, and two coordinates. It has no logic, so the producer
 * decides which fields are set on success or failure.
 */
package com.dalsanex.tongren.bean;

/**
 * 定位结果（转成 JSON 传给 H5）
 */
public class LocationInfo {

    /**
     * A string, not a boolean, so the page receives whatever text the setter was given, and null
     * if none was set.
     */
    private String isLocation;
    private String errorMsg;
    private String province;
    private String city;
    private String district;
    private String detailLocation;
    /**
     * The field name is used as spelled; code that reads the key by name must use the same
     * spelling.
     */
    private double lontitude;
    /**
     * The double coordinates default to 0.0, so a result with no fix reads as 0,0 rather than
     * null.
     */
    private double latitude;

    public String getIsLocation() {
        return isLocation;
    }

    public void setIsLocation(String isLocation) {
        this.isLocation = isLocation;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetailLocation() {
        return detailLocation;
    }

    public void setDetailLocation(String detailLocation) {
        this.detailLocation = detailLocation;
    }

    public double getLontitude() {
        return lontitude;
    }

    public void setLontitude(double lontitude) {
        this.lontitude = lontitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
