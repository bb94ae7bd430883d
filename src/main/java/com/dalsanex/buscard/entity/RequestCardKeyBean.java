/*
 * Plain data holder for the request that fetches a recharge key for a card, with the meaning of
 * each field listed in the Chinese comment below. All fields are Strings that start as null,
 * including the amounts srcBal, reloadBal, handlindAmount and discountAmount, so no numeric range,
 * sign or unit is checked here. Callers fill it through the setters, and each getter returns
 * exactly the last value set. Many names, such as orderId, cardSeq, posId, uid, userId, imeiId,
 * appId, cardKind and cardTypeNum, match fields in RechargeConfirmBean.
 */
package com.dalsanex.buscard.entity;

public class RequestCardKeyBean {
    /**
     * 获取充值二磁道密钥
     * cardId 卡序列号
     * publicInfo 公共信息域
     * recognitionInfo 卡片识别信息
     * srcBal 充值前卡余额
     * reloadBal 充值金额
     * handlindAmount 手续费
     * discountAmount 优惠金额
     * ariSign 签名
     * txndate 交易日期
     * txntime 交易时间
     * posId 终端ID
     * orderId 订单号
     * cardSeq  IC卡序列号
     * MAC1 公交密钥MAC
     * keyVersion 密钥版本
     * cardRand 卡随机数
     */

    private String cardId;
    private String posId;
    private String orderId;
    /**
     * payId has no entry in the field list above; SpPars defines a preference key with the same
     * text.
     */
    private String payId;
    private String cardTypeNum;
    private String uid;
    private String publicInfo;
    private String recognitionInfo;
    /**
     * Balances and amounts are text, so any arithmetic or comparison needs parsing first, and null
     * or empty values are accepted without complaint.
     */
    private String srcBal;
    private String reloadBal;
    private String userId;
    private String imeiId;
    private String cardKind;
    /**
     * The spelling handlindAmount is built into getHandlindAmount and setHandlindAmount, so
     * renaming the field also renames those methods.
     */
    private String handlindAmount;
    private String discountAmount;
    private String appId;
    /**
     * keyVersion is free text; nothing here ties it to the card or to the MAC1 value.
     */
    private String keyVersion;
    private String ariSign;
    private String cardSeq;

    public String getTxndate() {
        return txndate;
    }

    public void setTxndate(String txndate) {
        this.txndate = txndate;
    }

    public String getTxntime() {
        return txntime;
    }

    public void setTxntime(String txntime) {
        this.txntime = txntime;
    }

    /**
     * txndate and txntime are declared after their accessors and start as null like the other
     * fields.
     */
    private String txndate;
    private String txntime;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getCardTypeNum() {
        return cardTypeNum;
    }

    public void setCardTypeNum(String cardTypeNum) {
        this.cardTypeNum = cardTypeNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getSrcBal() {
        return srcBal;
    }

    public void setSrcBal(String srcBal) {
        this.srcBal = srcBal;
    }

    public String getReloadBal() {
        return reloadBal;
    }

    public void setReloadBal(String reloadBal) {
        this.reloadBal = reloadBal;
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

    public String getCardKind() {
        return cardKind;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public String getHandlindAmount() {
        return handlindAmount;
    }

    public void setHandlindAmount(String handlindAmount) {
        this.handlindAmount = handlindAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public String getAriSign() {
        return ariSign;
    }

    public void setAriSign(String ariSign) {
        this.ariSign = ariSign;
    }

    public String getCardSeq() {
        return cardSeq;
    }

    public void setCardSeq(String cardSeq) {
        this.cardSeq = cardSeq;
    }

    public String getCardRand() {
        return cardRand;
    }

    public void setCardRand(String cardRand) {
        this.cardRand = cardRand;
    }

    private String cardRand;

    /**
     * MAC1 keeps its upper-case name, which gives the accessors getMAC1 and setMAC1.
     */
    private String MAC1;
    public String getMAC1() {
        return MAC1;
    }

    public void setMAC1(String MAC1) {
        this.MAC1 = MAC1;
    }
}
