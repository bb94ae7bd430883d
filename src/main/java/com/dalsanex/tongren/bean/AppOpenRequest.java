/*
 * Request body that reports an app being opened, holding the user's cell phone and the app name in
 * plain accessors with no checks.
 */
package com.dalsanex.tongren.bean;

/**
 * 应用打开日志请求
 */
public class AppOpenRequest {

    private String cellPhone;
    private String appName;

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
