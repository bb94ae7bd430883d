/*
 * Holds one card application's details as plain strings, set by CardAppInfo's parser from the
 * children of an AppSE element; no value is parsed or checked.
 */
package com.dalsanex.tsm.object;

public class AppCard {
    private String CardAppIndex; // cardApp的index
    private String AppName;
    private String AppType;
    /**
     * Kept as the element's text rather than a boolean, so callers compare the string themselves.
     */
    private String IsActive;
    private String PAN;
    private String AID;

    public String getCardAppIndex() {
        return CardAppIndex;
    }

    public void setCardAppIndex(String cardAppIndex) {
        CardAppIndex = cardAppIndex;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String isActive) {
        IsActive = isActive;
    }

    public String getPAN() {
        return PAN;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }
}
