/*
 * Card settings stored by xUtils: each @Column field maps to a column of the CloudCardConfig
 * table, one row per card. The class is also Serializable, so the same object can be handed
 * between components or wrapped in CertificateData. Access is through plain getters and setters
 * with no checks, so the state and default codes hold whatever the caller stores. Retry state
 * comes in two groups of three columns, one for opening a card and one for recharging: a try flag,
 * a message and a fail time.
 */
package com.draledor.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 云卡配置，一行一张卡（xUtils 表 CloudCardConfig，主键 cloudcardId）。
 * isDefault "1" 为默认卡；cloudcardState 0 已开卡、1 未开卡、2 检查失败、3 补办中；
 * openCardTry/rechargeTry 为 "yes" 时表示有待重试的开卡/充值，retryList 为 RetryList 的 JSON。
 */
@Table(name = "CloudCardConfig")
public class CloudCardConfig implements Serializable {

    /**
     * autoGen = false means the database never assigns this key, so cloudcardId must be set before
     * a row is saved and must differ between cards.
     */
    @Column(name = "cloudcardId", isId = true, autoGen = false)
    private String cloudcardId;
    /**
     * Int columns read back as 0 when never set, so an unset cloudcardState looks the same as
     * state 0, an opened card.
     */
    @Column(name = "cloudcardType")
    private int cloudcardType;
    @Column(name = "cloudcardState")
    private int cloudcardState;
    @Column(name = "cloudcardAreatype")
    private int cloudcardAreatype;
    /**
     * bluetoothPrint, localCard, unionCard, creditCard and qrCode are plain int flags, and none of
     * their values is interpreted in this class.
     */
    @Column(name = "bluetoothPrint")
    private int bluetoothPrint;
    @Column(name = "localCard")
    private int localCard;
    @Column(name = "unionCard")
    private int unionCard;
    @Column(name = "creditCard")
    private int creditCard;
    @Column(name = "qrCode")
    private int qrCode;
    /**
     * String columns start as null, not "", until a setter or the database fills them.
     */
    @Column(name = "cloudcardCode")
    private String cloudcardCode;
    @Column(name = "cloudcardServerurl")
    private String cloudcardServerurl;
    @Column(name = "cloudcardImgurl")
    private String cloudcardImgurl;
    @Column(name = "cloudcardAreacode")
    private String cloudcardAreacode;
    @Column(name = "cloudcardJumpurl")
    private String cloudcardJumpurl;
    @Column(name = "isDefault")
    private String isDefault;
    /**
     * toString prints imgbase64 in full along with everything else, so a logged object grows with
     * this text.
     */
    @Column(name = "imgbase64")
    private String imgbase64;
    @Column(name = "merchantNumber")
    private String merchantNumber;
    /**
     * Column names repeat the field names exactly, merchatPos included; changing a name attribute
     * would point the field at a different column in databases already written.
     */
    @Column(name = "merchatPos")
    private String merchatPos;
    @Column(name = "merchantPhone")
    private String merchantPhone;
    /**
     * openCardTry is text, not a boolean, so a check against "yes" matches only that exact string;
     * its message and fail time are stored beside it as strings too.
     */
    @Column(name = "openCardTry")
    private String openCardTry;
    @Column(name = "openCardTryMsg")
    private String openCardTryMsg;
    /**
     * openCardFailTime and rechargeFailTime are strings, so their time format is set by whoever
     * writes them.
     */
    @Column(name = "openCardFailTime")
    private String openCardFailTime;
    /**
     * Same three-column shape as the open-card group, kept separately so that a pending recharge
     * and a pending card opening can both be recorded at once.
     */
    @Column(name = "rechargeTry")
    private String rechargeTry;
    @Column(name = "rechargeTryMsg")
    private String rechargeTryMsg;
    @Column(name = "rechargeFailTime")
    private String rechargeFailTime;
    /**
     * retryList holds the whole JSON text in one column; nothing here parses it, so its shape is
     * checked only where it is read back.
     */
    @Column(name = "retryList")
    private String retryList;
    /**
     * orderPrefix is stored as given; no format is imposed here.
     */
    @Column(name = "orderPrefix")
    private String orderPrefix;

    /**
     * Plain accessors with no conversion: what a setter receives is what the getter returns.
     */
    public String getCloudcardId() {
        return cloudcardId;
    }

    public void setCloudcardId(String cloudcardId) {
        this.cloudcardId = cloudcardId;
    }

    public int getCloudcardType() {
        return cloudcardType;
    }

    public void setCloudcardType(int cloudcardType) {
        this.cloudcardType = cloudcardType;
    }

    public int getCloudcardState() {
        return cloudcardState;
    }

    public void setCloudcardState(int cloudcardState) {
        this.cloudcardState = cloudcardState;
    }

    public int getCloudcardAreatype() {
        return cloudcardAreatype;
    }

    public void setCloudcardAreatype(int cloudcardAreatype) {
        this.cloudcardAreatype = cloudcardAreatype;
    }

    public int getBluetoothPrint() {
        return bluetoothPrint;
    }

    public void setBluetoothPrint(int bluetoothPrint) {
        this.bluetoothPrint = bluetoothPrint;
    }

    public int getLocalCard() {
        return localCard;
    }

    public void setLocalCard(int localCard) {
        this.localCard = localCard;
    }

    public int getUnionCard() {
        return unionCard;
    }

    public void setUnionCard(int unionCard) {
        this.unionCard = unionCard;
    }

    public int getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(int creditCard) {
        this.creditCard = creditCard;
    }

    public int getQrCode() {
        return qrCode;
    }

    public void setQrCode(int qrCode) {
        this.qrCode = qrCode;
    }

    public String getCloudcardCode() {
        return cloudcardCode;
    }

    public void setCloudcardCode(String cloudcardCode) {
        this.cloudcardCode = cloudcardCode;
    }

    public String getCloudcardServerurl() {
        return cloudcardServerurl;
    }

    public void setCloudcardServerurl(String cloudcardServerurl) {
        this.cloudcardServerurl = cloudcardServerurl;
    }

    public String getCloudcardImgurl() {
        return cloudcardImgurl;
    }

    public void setCloudcardImgurl(String cloudcardImgurl) {
        this.cloudcardImgurl = cloudcardImgurl;
    }

    public String getCloudcardAreacode() {
        return cloudcardAreacode;
    }

    public void setCloudcardAreacode(String cloudcardAreacode) {
        this.cloudcardAreacode = cloudcardAreacode;
    }

    public String getCloudcardJumpurl() {
        return cloudcardJumpurl;
    }

    public void setCloudcardJumpurl(String cloudcardJumpurl) {
        this.cloudcardJumpurl = cloudcardJumpurl;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getImgbase64() {
        return imgbase64;
    }

    public void setImgbase64(String imgbase64) {
        this.imgbase64 = imgbase64;
    }

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public void setMerchantNumber(String merchantNumber) {
        this.merchantNumber = merchantNumber;
    }

    public String getMerchatPos() {
        return merchatPos;
    }

    public void setMerchatPos(String merchatPos) {
        this.merchatPos = merchatPos;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }

    public String getOpenCardTry() {
        return openCardTry;
    }

    public void setOpenCardTry(String openCardTry) {
        this.openCardTry = openCardTry;
    }

    public String getOpenCardTryMsg() {
        return openCardTryMsg;
    }

    public void setOpenCardTryMsg(String openCardTryMsg) {
        this.openCardTryMsg = openCardTryMsg;
    }

    public String getOpenCardFailTime() {
        return openCardFailTime;
    }

    public void setOpenCardFailTime(String openCardFailTime) {
        this.openCardFailTime = openCardFailTime;
    }

    public String getRechargeTry() {
        return rechargeTry;
    }

    public void setRechargeTry(String rechargeTry) {
        this.rechargeTry = rechargeTry;
    }

    public String getRechargeTryMsg() {
        return rechargeTryMsg;
    }

    public void setRechargeTryMsg(String rechargeTryMsg) {
        this.rechargeTryMsg = rechargeTryMsg;
    }

    public String getRechargeFailTime() {
        return rechargeFailTime;
    }

    public void setRechargeFailTime(String rechargeFailTime) {
        this.rechargeFailTime = rechargeFailTime;
    }

    public String getRetryList() {
        return retryList;
    }

    public void setRetryList(String retryList) {
        this.retryList = retryList;
    }

    public String getOrderPrefix() {
        return orderPrefix;
    }

    public void setOrderPrefix(String orderPrefix) {
        this.orderPrefix = orderPrefix;
    }

    /**
     * Lists every column in declaration order, strings in single quotes and ints bare, e.g.
     * cloudcardState=0; a null string shows as 'null' inside its quotes.
     */
    @Override
    public String toString() {
        return "CloudCardConfig{" +
                "cloudcardId='" + cloudcardId + '\'' +
                ", cloudcardType=" + cloudcardType +
                ", cloudcardState=" + cloudcardState +
                ", cloudcardAreatype=" + cloudcardAreatype +
                ", bluetoothPrint=" + bluetoothPrint +
                ", localCard=" + localCard +
                ", unionCard=" + unionCard +
                ", creditCard=" + creditCard +
                ", qrCode=" + qrCode +
                ", cloudcardCode='" + cloudcardCode + '\'' +
                ", cloudcardServerurl='" + cloudcardServerurl + '\'' +
                ", cloudcardImgurl='" + cloudcardImgurl + '\'' +
                ", cloudcardAreacode='" + cloudcardAreacode + '\'' +
                ", cloudcardJumpurl='" + cloudcardJumpurl + '\'' +
                ", isDefault='" + isDefault + '\'' +
                ", imgbase64='" + imgbase64 + '\'' +
                ", merchantNumber='" + merchantNumber + '\'' +
                ", merchatPos='" + merchatPos + '\'' +
                ", merchantPhone='" + merchantPhone + '\'' +
                ", openCardTry='" + openCardTry + '\'' +
                ", openCardTryMsg='" + openCardTryMsg + '\'' +
                ", openCardFailTime='" + openCardFailTime + '\'' +
                ", rechargeTry='" + rechargeTry + '\'' +
                ", rechargeTryMsg='" + rechargeTryMsg + '\'' +
                ", rechargeFailTime='" + rechargeFailTime + '\'' +
                ", retryList='" + retryList + '\'' +
                ", orderPrefix='" + orderPrefix + '\'' +
                '}';
    }
}
