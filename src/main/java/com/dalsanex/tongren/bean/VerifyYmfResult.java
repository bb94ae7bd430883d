/*
 * Holds a result code string and a nested VerifyYmfDetailResult. The nested class carries
 * sellernumber, sellerNature, status, msg and paycode, all strings. The accessors read or write
 * fields directly without validation, so a missing detail object leaves getResult_des returning
 * null.
 */
package com.dalsanex.tongren.bean;

public class VerifyYmfResult {
    private String result_code;
    /**
     * Null until set. Callers must check it before reading its fields.
     */
    private VerifyYmfDetailResult result_des;

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public VerifyYmfDetailResult getResult_des() {
        return result_des;
    }

    public void setResult_des(VerifyYmfDetailResult result_des) {
        this.result_des = result_des;
    }

    @Override
    public String toString() {
        // Renders result_des through VerifyYmfDetailResult.toString, or as null when unset.
        return "SplashScreen{" +
                "result_code='" + result_code + '\'' +
                ", result_des=" + result_des +
                '}';
    }

    /**
     * Static nested, so it can be built and filled without an outer VerifyYmfResult.
     */
    public static class VerifyYmfDetailResult {
        private String sellernumber;
        private String sellerNature;
        /**
         * A string here, and YMFEnum.value can map the texts "0" through "4" to constants.
         */
        private String status;
        private String msg;
        private String paycode;

        public String getPaycode() {
            return paycode;
        }

        public void setPaycode(String paycode) {
            this.paycode = paycode;
        }

        public String getSellernumber() {
            return sellernumber;
        }

        public void setSellernumber(String sellernumber) {
            this.sellernumber = sellernumber;
        }

        public String getSellerNature() {
            return sellerNature;
        }

        public void setSellerNature(String sellerNature) {
            this.sellerNature = sellerNature;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            // Prints sellernumber, sellerNature, status and msg, each in single quotes.
            return "ResultDesEntity{" +
                    "sellernumber='" + sellernumber + '\'' +
                    ", sellerNature='" + sellerNature + '\'' +
                    ", status='" + status + '\'' +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
