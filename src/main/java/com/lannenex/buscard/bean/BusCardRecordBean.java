/*
 * A write-only parameter holder: every field, including the page size and start page, is a String
 * set through its setter and never read within the class, and any field left unset stays null.
 */
package com.lannenex.buscard.bean;

/**
 * 公交卡交易记录查询(getBusCardTransForApp.do)的参数
 */
public class BusCardRecordBean {
    private String userId;
    private String appId;
    private String limit;
    private String startPage;
    private String payId;
    private String tradeState;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }
}
