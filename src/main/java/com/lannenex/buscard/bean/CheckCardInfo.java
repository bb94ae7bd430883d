/*
 * Plain data holder for a card check: values read from the card, device and user identifiers, app
 * and card-kind version, and the raw card info and random number. It has only getters and setters.
 * busCardVersion is the only field with a starting value, so the others stay null until set.
 */
package com.lannenex.buscard.bean;

public class CheckCardInfo {

    // 城市编码
    private String cityCode;
    // 卡号
    private String cardId;
    // 卡类型
    private String cardType;
    // 卡余额
    private String srcBal;
    // 卡片截止有效期
    private String expDate;
    /**
     * posId, userId and appId are carried as given; nothing here relates them to one another.
     */
    private String posId;
    private String userId;
    // 设备的唯一标识
    private String imeiId;
    // 卡类型
    private String cardTypeNum;

    private String appId;
    // 用户id
    private String uid;
    // APP版本号
    private String versionName;
    // 卡种版本信息
    private  String busCardVersion = "2.2.0";

    // 判断卡片的类型
    private String cardKind;

    /**
     * ICCardManage.getCardParams saves the whole card-info response under the preference key
     * publicInfo. This field carries the same name.
     */
    private String publicInfo;

    /**
     * ICCardManage.getValidateCardInfo saves its fixed file17 value under the preference key
     * recognitionInfo, which shares this name.
     */
    private String recognitionInfo;

    // 随机数
    private String cardRand;

    /**
     * City code, card id, type, balance and expiry are strings, so any numeric or date check is
     * left to the caller.
     */
    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * ICCardManage stores balances as strings from BusCardHelpUtils.hexadecimalValue and later
     * parses them with Integer.parseInt, so keep a value of that kind here.
     */
    public String getSrcBal() {
        return srcBal;
    }

    public void setSrcBal(String srcBal) {
        this.srcBal = srcBal;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getCardTypeNum() {
        return cardTypeNum;
    }

    public void setCardTypeNum(String cardTypeNum) {
        this.cardTypeNum = cardTypeNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCardKind() {
        return cardKind;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public String getPublicInfo() {
        return publicInfo;
    }

    public void setPublicInfo(String publicInfo) {
        this.publicInfo = publicInfo;
    }

    public String getRecognitionInfo() {
        return recognitionInfo;
    }

    public void setRecognitionInfo(String recognitionInfo) {
        this.recognitionInfo = recognitionInfo;
    }

    /**
     * getRequestKeyCardInfo copies the card random number, chars 16–24 of the recharge-init
     * response, into Utils.cardRand and the cardRand preference.
     */
    public String getCardRand() {
        return cardRand;
    }

    public void setCardRand(String cardRand) {
        this.cardRand = cardRand;
    }

    public String getBusCardVersion() {
        return busCardVersion;
    }

    /**
     * Replaces the default version. If this is never called, the getter returns the field's
     * initial value.
     */
    public void setBusCardVersion(String busCardVersion) {
        this.busCardVersion = busCardVersion;
    }
}
