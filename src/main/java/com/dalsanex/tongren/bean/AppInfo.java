/*
 * Plain mutable holder for three string values with one getter and one setter each; every field
 * starts null, and nothing validates what is set.
 */
package com.dalsanex.tongren.bean;

public class AppInfo {
    /**
     * The setter assigns this capitalized field without "this." because its parameter name differs
     * only in case.
     */
    private String AppVersion;//APK版本

    private String appPackageName;//应用包名

    private String lanchActivity;//应用入口类

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getLanchActivity() {
        return lanchActivity;
    }

    public void setLanchActivity(String lanchActivity) {
        this.lanchActivity = lanchActivity;
    }


}
