/*
 * Parsed reply with one string field, cip; it stays null when the reply lacks it.
 */
package com.dalsanex.tongren.bean;

/**
 * 外网 IP 查询结果（cityjson 中的 JSON，cip 为 IP）
 */
public class Ip {

    private String cip;

    public String getCip() {
        return cip;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }
}
