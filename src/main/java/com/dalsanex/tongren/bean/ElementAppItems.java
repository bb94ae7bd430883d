/*
 * Serializable holder for one application entry. It carries response fields, app metadata strings,
 * an App object, a numeric _ID, an install status and a second group of public fields (state,
 * downPath, downLength, totalLength, suffix). Every accessor reads or writes one field with no
 * checks. Several fields are public, so code may bypass the accessors. Because the setters add no
 * logic, writing a public field directly has the same effect as calling its setter.
 */
package com.dalsanex.tongren.bean;

import com.dalsanex.tsm.object.App;

import java.io.Serializable;

/**
 * 应用信息的javabean
 */
public class ElementAppItems implements Serializable {
    public String name;
    /**
     * Starts at 0, and getBitmapSrc returns 0 until something sets it.
     */
    public int bitmapSrc = 0;
    /**
     * Defaults to a fixed non-null string, so getImageUrl returns non-null unless null is set
     * explicitly.
     */
    public String imageUrl = "http://picm.photophoto.cn/005/008/002/0080020426.jpg";
    /**
     * Separate from state, from AppStatus (a String) and from InstallStatus, so each of the four
     * is read and written on its own.
     */
    public int status = 0;
    private String ResponseCode;
    private String ResponseDesc;
    /**
     * ID is a String, and _ID is an int, so both can be set independently and may disagree.
     */
    private String ID;
    private String AppNum;
    private String PackageName;
    private String AppletVersion;
    private String AppDesc;
    private String AppletSDAID;
    private String APKVersion;
    private String CapURL;
    private String APKURL;
    private String PicURL;
    private String AppStatus;
    private String AppSigned;
    private String AppName;
    private String AppLaucherActivity;
    private String AppLevelAID;
    /**
     * Starts at 0, unlike the other private fields, which start null or 0 by Java defaults.
     */
    private int ForceUpdate = 0;
    private String UpdateTime;

    /**
     * Java serialization writes this field too. If the App instance is not Serializable, writing
     * an ElementAppItems throws NotSerializableException.
     */
    private App app;
    private int _ID;
    /**
     * An int, so it defaults to 0 when never set.
     */
    private int InstallStatus;

    /**
     * Leaves every field at its declared default: the fixed imageUrl, 0 for the ints and null for
     * the other references.
     */
    public ElementAppItems() {

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBitmapSrc() {
        return bitmapSrc;
    }

    public void setBitmapSrc(int bitmapSrc) {
        this.bitmapSrc = bitmapSrc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppNum() {
        return AppNum;
    }

    public void setAppNum(String appNum) {
        AppNum = appNum;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getAppletVersion() {
        return AppletVersion;
    }

    public void setAppletVersion(String appletVersion) {
        AppletVersion = appletVersion;
    }

    public String getAppDesc() {
        return AppDesc;
    }

    public void setAppDesc(String appDesc) {
        AppDesc = appDesc;
    }

    public String getAppletSDAID() {
        return AppletSDAID;
    }

    public void setAppletSDAID(String appletSDAID) {
        AppletSDAID = appletSDAID;
    }

    public String getAPKVersion() {
        return APKVersion;
    }

    public void setAPKVersion(String aPKVersion) {
        APKVersion = aPKVersion;
    }

    public String getCapURL() {
        return CapURL;
    }

    public void setCapURL(String capURL) {
        CapURL = capURL;
    }

    public String getAPKURL() {
        return APKURL;
    }

    public void setAPKURL(String aPKURL) {
        APKURL = aPKURL;
    }

    public String getPicURL() {
        return PicURL;
    }

    public void setPicURL(String picURL) {
        PicURL = picURL;
    }

    public String getAppStatus() {
        return AppStatus;
    }

    public void setAppStatus(String appStatus) {
        AppStatus = appStatus;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String responseCode) {
        ResponseCode = responseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        ResponseDesc = responseDesc;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAppLaucherActivity() {
        return AppLaucherActivity;
    }

    public void setAppLaucherActivity(String appLaucherActivity) {
        AppLaucherActivity = appLaucherActivity;
    }

    /**
     * These public fields also have accessors further down, so direct assignment and the setters
     * are interchangeable.
     */
    public int state;
    public String downPath;
    /**
     * downLength and totalLength are ints, so neither can hold a value above Integer.MAX_VALUE
     * (2147483647).
     */
    public int downLength;
    public int totalLength;
    /**
     * Set only through setSuffix or direct assignment; nothing derives it from downPath.
     */
    public String suffix;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public int getDownLength() {
        return downLength;
    }

    public void setDownLength(int downLength) {
        this.downLength = downLength;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getInstallStatus() {
        return InstallStatus;
    }

    public void setInstallStatus(int installStatus) {
        InstallStatus = installStatus;
    }

    public int get_ID() {
        return _ID;
    }

    /**
     * Writes the int _ID, not the String ID handled by setID.
     */
    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public String getAppSigned() {
        return AppSigned;
    }

    public void setAppSigned(String appSigned) {
        AppSigned = appSigned;
    }

    public String getAppLevelAID() {
        return AppLevelAID;
    }

    public void setAppLevelAID(String appLevelAID) {
        AppLevelAID = appLevelAID;
    }

    public int getForceUpdate() {
        return ForceUpdate;
    }

    /**
     * Takes any int, and nothing limits it to particular values.
     */
    public void setForceUpdate(int forceUpdate) {
        ForceUpdate = forceUpdate;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public App getApp() {
        return app;
    }

    /**
     * Stores the reference passed in, so later changes to that App object are seen through getApp.
     */
    public void setApp(App app) {
        this.app = app;
    }

    /**
     * Fixed stream version id. Changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1298462279802874270L;

    @Override
    public String toString() {
        // Concatenates every field into one line, in an order that differs from their declaration.
        // Null fields print as "null", and the app field is rendered through App's own toString.
        return "ElementAppItems [bitmapSrc=" + bitmapSrc + ", imageUrl="
                + imageUrl + ", name=" + name + ", status="
                + status + ", ResponseCode=" + ResponseCode
                + ", ResponseDesc=" + ResponseDesc + ", app=" + app
                + ", ID=" + ID + ", AppNum=" + AppNum + ", PackageName="
                + PackageName + ", AppletVersion=" + AppletVersion
                + ", AppDesc=" + AppDesc + ", AppletSDAID=" + AppletSDAID
                + ", APKVersion=" + APKVersion + ", CapURL=" + CapURL
                + ", APKURL=" + APKURL + ", PicURL=" + PicURL
                + ", AppStatus=" + AppStatus + ", AppSigned=" + AppSigned
                + ", AppName=" + AppName + ", AppLaucherActivity="
                + AppLaucherActivity + ", AppLevelAID=" + AppLevelAID
                + ", ForceUpdate=" + ForceUpdate + ", UpdateTime="
                + UpdateTime + ", _ID=" + _ID + ", InstallStatus="
                + InstallStatus + ", state=" + state + ", downPath="
                + downPath + ", downLength=" + downLength
                + ", totalLength=" + totalLength + ", suffix=" + suffix
                + "]";
    }

}
