/*
 * Wraps the pending retries so they can be stored and restored as one JSON value; each entry is a
 * fixed description and time pair.
 */
package com.draledor.entity;

import java.util.List;

/**
 * 待重试操作的记录（开卡/充值），以 JSON 存在 CloudCardConfig.retryList
 */
public class RetryList {
    /**
     * Stays null until setRetries runs or the parsed JSON contains the key, so readers must handle
     * a null list as well as an empty one.
     */
    private List<Retry> retries;

    public List<Retry> getRetries() {
        return retries;
    }

    public void setRetries(List<Retry> retries) {
        this.retries = retries;
    }

    /**
     * It is static, so Gson and callers can create entries without an enclosing RetryList
     * instance.
     */
    public static class Retry {
        private String describle;
        private String time;

        public Retry(String describle, String time) {
            this.describle = describle;
            this.time = time;
        }

        public String getDescrible() {
            return describle;
        }

        public String getTime() {
            return time;
        }
    }
}
