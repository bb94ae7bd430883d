/*
 * Request body holder: all three values are strings set once in the constructor, with no getters
 * or setters.
 */
package com.draledor.entity;

/**
 * 优惠活动查询请求（getdiscountForPay.do），金额单位为分
 */
public class ActiveContent {
    private String sellerNumber;
    private String transactionAmount;
    private String cardTypeNum;

    public ActiveContent(String sellerNumber, String transactionAmount, String cardTypeNum) {
        this.sellerNumber = sellerNumber;
        this.transactionAmount = transactionAmount;
        this.cardTypeNum = cardTypeNum;
    }
}
