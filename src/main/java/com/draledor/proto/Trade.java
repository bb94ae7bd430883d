/*
 * Plain holder for an order: id, amount, terminal id, trade time and TAC, all kept as strings
 * behind getters and setters.
 */
package com.draledor.proto;

/**
 * 功能说明: 订单
 */
public class Trade {

    /**
     * Nothing here checks or parses a field, so the formats of money and tradetime are set
     * entirely by whoever fills them.
     */
    protected String tradedid;
    protected String money;
    protected String termid;
    protected String tradetime;
    protected String TAC;

    public String getTradedid() {
        return tradedid;
    }

    public void setTradedid(String tradedid) {
        this.tradedid = tradedid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTermid() {
        return termid;
    }

    public void setTermid(String termid) {
        this.termid = termid;
    }

    public String getTradetime() {
        return tradetime;
    }

    public void setTradetime(String tradetime) {
        this.tradetime = tradetime;
    }

    public String getTAC() {
        return TAC;
    }

    public void setTAC(String TAC) {
        this.TAC = TAC;
    }

}
