/*
 * Both fields are filled only from the keys money and action, and stay null when a key is missing.
 */
package com.dalsanex.ecash.bean;

/**
 * Recharge request of the H5 page (inforRead JSON, read with Gson): the amount and the action.
 */
public class RechargeMsg {
    private String money;
    private String action;

    public String getMoney() {
        return money;
    }

    public String getAction() {
        return action;
    }
}
