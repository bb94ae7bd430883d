/*
 * Plain data holder for the recharge confirmation step. Every field is a String that starts as
 * null, and callers fill it through the setters before passing the object on. It has no logic,
 * validation or equality of its own, so each getter returns exactly the value last set, or null.
 * The questKey and trap fields are declared below their accessors, and that order has no effect on
 * behaviour.
 */
package com.dalsanex.buscard.entity;

public class RechargeConfirmBean {


    /**
     * 充值确认
     *
     * orderId  订单号
     * cardSeq  IC卡序列号
     */

    private String posId;
    /**
     * RequestCardKeyBean declares orderId, cardSeq, posId, txndate, txntime and cardRand under the
     * same names, so both beans can be filled from the same values.
     */
    private String orderId;
    private String cardSeq;
    /**
     * The upper-case name gives the accessors getTAC and setTAC, unlike the lower-case pattern of
     * the other fields, so renaming it changes those method names too.
     */
    private String TAC;
    /**
     * Date and time are kept as two separate strings with no format enforced here; whatever text
     * is set is returned unchanged.
     */
    private String txndate;
    private String txntime;
    private String cardTypeNum;
    private String userId;
    private String imeiId;
    private String appId;
    private String uid;
    private String cardKind;

    public String getQuestKey() {
        return questKey;
    }

    public void setQuestKey(String questKey) {
        this.questKey = questKey;
    }

    public String getTrapInstruction() {
        return trapInstruction;
    }

    public void setTrapInstruction(String trapInstruction) {
        this.trapInstruction = trapInstruction;
    }

    public String getTrapInstructionResult() {
        return trapInstructionResult;
    }

    public void setTrapInstructionResult(String trapInstructionResult) {
        this.trapInstructionResult = trapInstructionResult;
    }

    public String getTrapInstructionStatus() {
        return trapInstructionStatus;
    }

    public void setTrapInstructionStatus(String trapInstructionStatus) {
        this.trapInstructionStatus = trapInstructionStatus;
    }

    /**
     * These four fields sit after their accessors, which Java allows; like the rest they start as
     * null.
     */
    private String questKey;
    private String trapInstruction;
    private String trapInstructionResult;
    private String trapInstructionStatus;

    /**
     * No format or length is checked for the card random value.
     */
    private String cardRand;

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

    public String getCardSeq() {
        return cardSeq;
    }

    public void setCardSeq(String cardSeq) {
        this.cardSeq = cardSeq;
    }

    public String getTAC() {
        return TAC;
    }

    public void setTAC(String TAC) {
        this.TAC = TAC;
    }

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

    public String getCardKind() {
        return cardKind;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public String getCardRand() {
        return cardRand;
    }

    public void setCardRand(String cardRand) {
        this.cardRand = cardRand;
    }
}
