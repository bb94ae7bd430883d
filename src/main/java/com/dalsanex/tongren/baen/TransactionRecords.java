/*
 * Holds one transaction, with every field as a string exactly as received. Because it is
 * Serializable, a whole record can be put into an Intent or Bundle and passed between screens. No
 * serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes that id, and a record serialized before such a change cannot be read after it.
 */
package com.dalsanex.tongren.baen;

import java.io.Serializable;

/**
 * 交易记录（日期 yyyyMMdd，时间 HHmmss，状态 SUCCESS/RETURN/CANCEL/FAIL/REFUND）
 */
public class TransactionRecords implements Serializable {

    /**
     * Batch, trace and serial numbers are strings, so leading zeros survive.
     */
    private String batchNo;
    private String cardAcceptorIdentificationCode;
    private String cardAcceptorTerminalIdentification;
    private String id;
    /**
     * The date is fixed-width digits, so comparing two dates as strings orders them by time.
     * Appending localTransactionTime (HHmmss) gives a 14-digit text key that also sorts by time.
     */
    private String localTransactionDate;
    private String localTransactionTime;
    private String mospSerialNo;
    private String name;
    private String orderId;
    private String payType;
    private String pospSerialNo;
    /**
     * Kept as text, so leading zeros in the number are not lost.
     */
    private String primaryAccountNumber;
    private String systemsTraceAuditNumber;
    /**
     * Compared as text against the statuses listed above. An unexpected value passes through
     * unchanged, since nothing checks it here.
     */
    private String tradeStatus;
    private String tradeType;
    /**
     * The amount is text, and its unit and decimal form are whatever the server sent. Parse it
     * before summing or comparing, because string order puts "100" before "20".
     */
    private String transactionAmount;
    private String userId;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getCardAcceptorIdentificationCode() {
        return cardAcceptorIdentificationCode;
    }

    public void setCardAcceptorIdentificationCode(String cardAcceptorIdentificationCode) {
        this.cardAcceptorIdentificationCode = cardAcceptorIdentificationCode;
    }

    public String getCardAcceptorTerminalIdentification() {
        return cardAcceptorTerminalIdentification;
    }

    public void setCardAcceptorTerminalIdentification(String cardAcceptorTerminalIdentification) {
        this.cardAcceptorTerminalIdentification = cardAcceptorTerminalIdentification;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalTransactionDate() {
        return localTransactionDate;
    }

    public void setLocalTransactionDate(String localTransactionDate) {
        this.localTransactionDate = localTransactionDate;
    }

    public String getLocalTransactionTime() {
        return localTransactionTime;
    }

    public void setLocalTransactionTime(String localTransactionTime) {
        this.localTransactionTime = localTransactionTime;
    }

    public String getMospSerialNo() {
        return mospSerialNo;
    }

    public void setMospSerialNo(String mospSerialNo) {
        this.mospSerialNo = mospSerialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPospSerialNo() {
        return pospSerialNo;
    }

    public void setPospSerialNo(String pospSerialNo) {
        this.pospSerialNo = pospSerialNo;
    }

    public String getPrimaryAccountNumber() {
        return primaryAccountNumber;
    }

    public void setPrimaryAccountNumber(String primaryAccountNumber) {
        this.primaryAccountNumber = primaryAccountNumber;
    }

    public String getSystemsTraceAuditNumber() {
        return systemsTraceAuditNumber;
    }

    public void setSystemsTraceAuditNumber(String systemsTraceAuditNumber) {
        this.systemsTraceAuditNumber = systemsTraceAuditNumber;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
