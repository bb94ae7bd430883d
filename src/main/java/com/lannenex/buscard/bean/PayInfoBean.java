/*
 * A write-only parameter holder for the recharge payment upload: each value is a String with its
 * own setter, none is read within the class, and fields left unset stay null. Several names match
 * other beans: srcBal and reloadBal as in ConsumeListBean.ResultsBean, discountAmount and
 * handlindAmount as in DiscountBean.ResultsBean, and payId as in BusCardRecordBean.
 */
package com.lannenex.buscard.bean;

/**
 * 上传充值支付信息(addPayInfo.do)的参数
 */
public class PayInfoBean {
    private String appId;
    private String cardTypeNum;
    private String cityCode;
    private String uid;
    private String imeiId;
    private String userId;
    private String srcBal;
    private String posId;
    private String orderId;
    private String cardId;
    /**
     * Same name and spelling as in DiscountBean.ResultsBean; this class does no unit conversion of
     * its own.
     */
    private String discountAmount;
    private String handlindAmount;
    private String cardKind;
    private String publicInfo;
    private String recognitionInfo;
    /**
     * Shares its name with the payId filter of BusCardRecordBean and with the payId of each
     * returned record.
     */
    private String payId;
    /**
     * Set as a String like every field here; no format or unit is enforced.
     */
    private String reloadBal;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCardTypeNum(String cardTypeNum) {
        this.cardTypeNum = cardTypeNum;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSrcBal(String srcBal) {
        this.srcBal = srcBal;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setHandlindAmount(String handlindAmount) {
        this.handlindAmount = handlindAmount;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public void setPublicInfo(String publicInfo) {
        this.publicInfo = publicInfo;
    }

    public void setRecognitionInfo(String recognitionInfo) {
        this.recognitionInfo = recognitionInfo;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setReloadBal(String reloadBal) {
        this.reloadBal = reloadBal;
    }
}
