/*
 * Carries a user id, a seller number and a pay code as plain strings. The same class is both a
 * request body and the data handed back to the page, so renaming a field affects both at once.
 */
package com.dalsanex.tongren.bean;

/**
 * 一码付商户用户：验证卖家的请求体，也是 getMerchatInfo 返回给 H5 的 JSON
 */
public class YmfUser {

    private String userid;
    private String sellernumber;
    private String paycode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSellernumber() {
        return sellernumber;
    }

    public void setSellernumber(String sellernumber) {
        this.sellernumber = sellernumber;
    }

    public String getPaycode() {
        return paycode;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }
}
