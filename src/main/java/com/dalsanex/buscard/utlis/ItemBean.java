/*
 * Mutable holder for one discount option. Every field has a getter and a setter that neither
 * validates nor converts its input. All amounts are strings, so comparing or adding them needs
 * parsing first.
 */
package com.dalsanex.buscard.utlis;

/**
 * 优惠信息(getdiscountForPay.do 返回的一项)
 */
public class ItemBean {
    private String id;
    private String transAmount;
    private String discountAmount;
    /**
     * The field is spelled handlindAmount, and its getter and setter use the same spelling, so any
     * JSON key or caller must match it exactly.
     */
    private String handlindAmount;
    private String payAmount;
    private String discountName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getHandlindAmount() {
        return handlindAmount;
    }

    public void setHandlindAmount(String handlindAmount) {
        this.handlindAmount = handlindAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }
}
