/*
 * Keeps assorted values that live for the whole run of the app in one instance that is created
 * lazily: user and location data, URLs and state for web pages, share text, and a reference to the
 * current WebView. Every reader and writer goes through getInstance(). Only that method is
 * synchronized, so the fields themselves are read and written without locking.
 */
package com.dalsanex.tongren.config;

import android.webkit.WebView;

import com.dalsanex.tongren.bean.LocationInfo;

/**
 * 全局运行时数据：JS 接口写入，页面读取
 */
public class ConfigMsg {

    /**
     * Created on the first getInstance() call and never reset, so values last until the process
     * ends.
     */
    private static ConfigMsg instance;

    /**
     * Fields without an initialiser start as null. Getters return them as they are, without
     * filling defaults or checking them.
     */
    private String phone;
    private LocationInfo locationInfo;
    private String refreshBannerUrl;
    private String pageState;
    private String ordNumber;
    private String zcmUrl;
    /** 分享有礼页（应用服务），页面的 openAdShare 可换成别的 */
    private String shareHtmlUrl = UrlSum.APP_SERVER + "share/adShare.html";
    /**
     * Starts empty rather than null, so it can be compared before any scan type has been set.
     */
    private String scanType = "";
    private String otherHtmlName;
    private String otherHtmlUrl;
    private String getPhotoType;
    private String bankCardNumber;
    private String shareTitle;
    private String shareDescription;
    private String shareUrl;
    private String imNumber;
    private WebView webView;
    private boolean hasOpenNotified;
    /** 缴费户号（XSJHtmlActivity 右上角拨号用），尚无写入方 */
    private String payTheFeesNumber;

    /**
     * synchronized so that two threads calling at first use cannot create two instances; later
     * calls still take the lock but just return the field.
     */
    public static synchronized ConfigMsg getInstance() {
        if (instance == null) {
            instance = new ConfigMsg();
        }
        return instance;
    }

    public String getPayTheFeesNumber() {
        return payTheFeesNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getRefreshBannerUrl() {
        return refreshBannerUrl;
    }

    public void setRefreshBannerUrl(String refreshBannerUrl) {
        this.refreshBannerUrl = refreshBannerUrl;
    }

    public String getPageState() {
        return pageState;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }

    public String getOrdNumber() {
        return ordNumber;
    }

    public void setOrdNumber(String ordNumber) {
        this.ordNumber = ordNumber;
    }

    public String getZcmUrl() {
        return zcmUrl;
    }

    public void setZcmUrl(String zcmUrl) {
        this.zcmUrl = zcmUrl;
    }

    public String getShareHtmlUrl() {
        return shareHtmlUrl;
    }

    public void setShareHtmlUrl(String shareHtmlUrl) {
        // Because the instance is shared, a new value here replaces the default page for every
        // later reader.
        this.shareHtmlUrl = shareHtmlUrl;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getOtherHtmlName() {
        return otherHtmlName;
    }

    public void setOtherHtmlName(String otherHtmlName) {
        this.otherHtmlName = otherHtmlName;
    }

    public String getOtherHtmlUrl() {
        return otherHtmlUrl;
    }

    public void setOtherHtmlUrl(String otherHtmlUrl) {
        this.otherHtmlUrl = otherHtmlUrl;
    }

    public String getGetPhotoType() {
        return getPhotoType;
    }

    public void setGetPhotoType(String getPhotoType) {
        this.getPhotoType = getPhotoType;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * 订单号前缀，未设置时为 null
     */
    public String getImNumber() {
        return imNumber;
    }

    /**
     * 当前承载 H5 的 WebView，未设置时为 null
     */
    public WebView getWebView() {
        return webView;
    }

    public void setHasOpenNotified(boolean hasOpenNotified) {
        this.hasOpenNotified = hasOpenNotified;
    }
}
