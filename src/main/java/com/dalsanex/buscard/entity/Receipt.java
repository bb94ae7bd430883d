/*
 * Holds one recharge receipt. Only select can change after creation; the record fields have
 * getters only, so they keep whatever values the object was filled with.
 */
package com.dalsanex.buscard.entity;

/**
 * 充值小票(queryTransInfoForApp.do 返回的一条记录)
 */
public class Receipt {
    private String applyTime;// 交易时间
    private String centerSeq;// 凭证号
    private String cardType;// 卡类型
    private String cardId;// 卡号
    private String addressNum;// 网点号
    private String operator;// 操作员号
    private String transTypeForPrint;// 交易类型
    /**
     * Both amounts are kept as strings, so any arithmetic or formatting needs parsing first.
     */
    private String reloadBal;// 交易金额
    private String origAmt;// 实收金额
    private String orderId;
    /**
     * UI selection flag that defaults to false. It is not part of the receipt data and is changed
     * only through setSelect.
     */
    private boolean select;

    public String getApplyTime() {
        return applyTime;
    }

    public String getCenterSeq() {
        return centerSeq;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardId() {
        return cardId;
    }

    public String getAddressNum() {
        return addressNum;
    }

    public String getOperator() {
        return operator;
    }

    public String getTransTypeForPrint() {
        return transTypeForPrint;
    }

    public String getReloadBal() {
        return reloadBal;
    }

    public String getOrigAmt() {
        return origAmt;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
