/*
 * Read-only holder for the two fields taken from a saved card-opening request; Gson skips the
 * other keys.
 */
package com.draledor.entity;

/**
 * 保存的开卡请求（Content JSON）中用到的字段
 */
public class OpenCard {
    private String actualamount;
    private String tradeno;

    public String getActualamount() {
        return actualamount;
    }

    public String getTradeno() {
        return tradeno;
    }
}
