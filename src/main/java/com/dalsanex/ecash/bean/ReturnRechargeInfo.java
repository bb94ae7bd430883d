/*
 * Collects recharge result fields through setters and turns them into JSON in toString, using a
 * new Gson on each call. The field names, including rechageMoney as spelled, are the JSON keys,
 * and unset fields are left out.
 */
package com.dalsanex.ecash.bean;

import com.google.gson.Gson;

/**
 * Result of a recharge, built by DealRechage and handed to the H5 page as Gson JSON
 * (EcashInteractiveJs.getRechargeResult).
 */
public class ReturnRechargeInfo {
    private String cardNum;
    private String bankType;
    private String rechageMoney;
    private String failReason;
    private String residualMoney;

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setRechageMoney(String rechageMoney) {
        this.rechageMoney = rechageMoney;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setResidualMoney(String residualMoney) {
        this.residualMoney = residualMoney;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
