/*
 * Carries one card's values: id, bluetooth-print flag, default marker, area type and area code,
 * product type, issuer code, image as both a URL and a base64 string, and a server URL. All
 * members are plain fields whose getters and setters store and return values unchanged, and
 * toString joins every field into one line.
 */
package com.draledor.entity;

public class MyCloudCardMsg {
    private String cloudcardId;
    private boolean isBluetoothPrint;
    /**
     * A String here, unlike the boolean flag in DefaultCardData, so it can be null and its
     * accessors are getIsDefault/setIsDefault.
     */
    private String isDefault;
    private int cloudcardAreatype;

    /**
     * With a boolean field named isBluetoothPrint, this getter and setBluetoothPrint make the bean
     * property bluetoothPrint, not isBluetoothPrint.
     */
    public boolean isBluetoothPrint() {
        return isBluetoothPrint;
    }

    public void setBluetoothPrint(boolean bluetoothPrint) {
        isBluetoothPrint = bluetoothPrint;
    }

    private String imgbase64;
    private String cloudcardImgurl;
    private String cloudcardServerurl;
    /**
     * An int, so a message whose type was never set reads 0 here; cloudcardAreatype behaves the
     * same way.
     */
    private int    cloudcardType;
    private String cloudcardCode;
    private String cloudcardAreacode;

    public String getCloudcardAreacode() {
        return cloudcardAreacode;
    }

    public void setCloudcardAreacode(String cloudcardAreacode) {
        this.cloudcardAreacode = cloudcardAreacode;
    }

    public int getCloudcardType() {
        return cloudcardType;
    }

    public void setCloudcardType(int cloudcardType) {
        this.cloudcardType = cloudcardType;
    }

    public String getCloudcardCode() {
        return cloudcardCode;
    }

    public void setCloudcardCode(String cloudcardCode) {
        this.cloudcardCode = cloudcardCode;
    }

    public String getCloudcardId() {
        return cloudcardId;
    }

    public void setCloudcardId(String cloudcardId) {
        this.cloudcardId = cloudcardId;
    }



    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public int getCloudcardAreatype() {
        return cloudcardAreatype;
    }

    public void setCloudcardAreatype(int cloudcardAreatype) {
        this.cloudcardAreatype = cloudcardAreatype;
    }

    public String getImgbase64() {
        return imgbase64;
    }

    public void setImgbase64(String imgbase64) {
        this.imgbase64 = imgbase64;
    }

    public String getCloudcardImgurl() {
        return cloudcardImgurl;
    }

    public void setCloudcardImgurl(String cloudcardImgurl) {
        this.cloudcardImgurl = cloudcardImgurl;
    }

    public String getCloudcardServerurl() {
        return cloudcardServerurl;
    }

    public void setCloudcardServerurl(String cloudcardServerurl) {
        this.cloudcardServerurl = cloudcardServerurl;
    }

    @Override
    public String toString() {
        // imgbase64 is printed in full, so the output length grows with the encoded image; String
        // fields are quoted and a null one prints as 'null'.
        return "MyCloudCardMsg{" +
                "cloudcardId='" + cloudcardId + '\'' +
                ", isBluetoothPrint=" + isBluetoothPrint +
                ", isDefault='" + isDefault + '\'' +
                ", cloudcardAreatype=" + cloudcardAreatype +
                ", imgbase64='" + imgbase64 + '\'' +
                ", cloudcardImgurl='" + cloudcardImgurl + '\'' +
                ", cloudcardServerurl='" + cloudcardServerurl + '\'' +
                ", cloudcardType=" + cloudcardType +
                ", cloudcardCode='" + cloudcardCode + '\'' +
                ", cloudcardAreacode='" + cloudcardAreacode + '\'' +
                '}';
    }
}
