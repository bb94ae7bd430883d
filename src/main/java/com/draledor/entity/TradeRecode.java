/*
 * One read-only item of the recent-trade list; Gson maps each JSON object onto these five strings
 * by name and leaves absent ones null.
 */
package com.draledor.entity;

/**
 * 最近交易（/app/recent 返回的列表项）
 */
public class TradeRecode {
    private String money;
    private String time;
    private String webAppName;
    private String status;
    private String type;

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
