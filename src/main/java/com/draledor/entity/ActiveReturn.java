/*
 * Reply model for the discount query. results lists ActiveDetail entries whose amounts are all
 * strings, and toString prints the whole list.
 */
package com.draledor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠活动查询结果（getdiscountForPay.do），金额单位为分
 */
public class ActiveReturn {
    /**
     * No setter exists here, so results stays null unless something fills the field directly;
     * check it before iterating.
     */
    private List<ActiveDetail> results;

    public List<ActiveDetail> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "ActiveReturn{results=" + results + '}';
    }

    /**
     * 一条活动：交易金额、手续费、优惠金额、实付金额；orderId 在下单后由客户端填入
     */
    public static class ActiveDetail implements Serializable {
        private String id;
        private String discountName;
        private String transAmount;
        private String handlindAmount;
        private String discountAmount;
        private String payAmount;
        /**
         * The only mutable field; the others have getters only, so an entry is read-only apart
         * from its order id.
         */
        private String orderId;

        public String getId() {
            return id;
        }

        public String getDiscountName() {
            return discountName;
        }

        public String getTransAmount() {
            return transAmount;
        }

        public String getHandlindAmount() {
            return handlindAmount;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public String toString() {
            // Amounts are printed as stored strings in quotes, and a null field shows as 'null'.
            return "ActiveDetail{" +
                    "id='" + id + '\'' +
                    ", discountName='" + discountName + '\'' +
                    ", transAmount='" + transAmount + '\'' +
                    ", handlindAmount='" + handlindAmount + '\'' +
                    ", discountAmount='" + discountAmount + '\'' +
                    ", payAmount='" + payAmount + '\'' +
                    ", orderId='" + orderId + '\'' +
                    '}';
        }
    }
}
