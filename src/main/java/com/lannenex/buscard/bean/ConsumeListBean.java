/*
 * Wraps the record list; each ResultsBean is one transaction, with all of its values, amounts and
 * balances included, kept as strings.
 */
package com.lannenex.buscard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公交卡交易记录列表(getBusCardTransForApp.do 的结果)
 */
public class ConsumeListBean {
    /**
     * Null when nothing filled it; getResults hands out this same list, not a copy.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * Serializable, so a single record can be passed on by Java serialization apart from the list.
     */
    public static class ResultsBean implements Serializable {
        private String tradeStatus;
        private String applyTime;
        private String reloadBal;// 充值金额(元)
        private String discountAmount;// 分
        private String handlindAmount;// 分
        private String payId;
        private String cardId;
        private String cardIssuer;
        private String cardSeq;
        private String srcBal;

        public String getTradeStatus() {
            return tradeStatus;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getReloadBal() {
            return reloadBal;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public String getHandlindAmount() {
            return handlindAmount;
        }

        public String getPayId() {
            return payId;
        }

        public String getCardId() {
            return cardId;
        }

        public String getCardIssuer() {
            return cardIssuer;
        }

        public String getCardSeq() {
            return cardSeq;
        }

        public String getSrcBal() {
            return srcBal;
        }

        @Override
        public String toString() {
            // Short log form: payId P1, status 1 and amount 50 give "P1 1 50", and unset fields
            // print as null.
            return payId + " " + tradeStatus + " " + reloadBal;
        }
    }
}
