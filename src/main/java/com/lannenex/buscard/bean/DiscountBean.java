/*
 * A read-only wrapper of discount offers: results is the list of offers, and each ResultsBean
 * carries an id, a name and its amounts as strings.
 */
package com.lannenex.buscard.bean;

import java.util.List;

/**
 * 优惠信息(getdiscountForPay.do 的结果)，金额单位为分
 */
public class DiscountBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * The amounts are strings in fen, so they have to be parsed before any arithmetic.
     */
    public static class ResultsBean {
        private String id;
        private String transAmount;
        private String payAmount;
        private String discountAmount;
        private String handlindAmount;
        private String discountName;

        public String getId() {
            return id;
        }

        public String getTransAmount() {
            return transAmount;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public String getHandlindAmount() {
            return handlindAmount;
        }

        public String getDiscountName() {
            return discountName;
        }
    }
}
