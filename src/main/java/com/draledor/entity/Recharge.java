/*
 * Read-only holder for the amount and trade number of a saved recharge request; Gson ignores the
 * other keys.
 */
package com.draledor.entity;

/**
 * 保存的充值请求（Content JSON）中用到的字段
 */
public class Recharge {
    private String money;
    private String tradeno;

    public String getMoney() {
        return money;
    }

    public String getTradeno() {
        return tradeno;
    }
}
