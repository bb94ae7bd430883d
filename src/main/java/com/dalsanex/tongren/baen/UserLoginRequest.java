/*
 * Carries the fields of a login request: user name and phone, password, system version, submit
 * time and login type, device ids (SEID, IMEI, UUID, IP), Incode, OfflinePINToken and the current
 * city. All are strings set by the caller. This class neither fills nor checks any of them, and
 * Gson leaves out those still null.
 */
package com.dalsanex.tongren.baen;

/**
 * 登录请求（Gson 按字段名组包，字段名即报文字段名）
 */
public class UserLoginRequest {

    private String UserName;
    private String UserPhone;
    private String SystemVersion;
    /**
     * Holds the password exactly as the caller set it; nothing here encodes it.
     */
    private String Password;
    /**
     * Text in whatever form the caller wrote; no format is imposed here.
     */
    private String SubmitTime;
    /**
     * A free string, so the class does not limit which login types can be sent.
     */
    private String LoginType;
    /**
     * The field name is all capitals, so the key sent is spelled the same way.
     */
    private String SEID;
    private String Imei;
    private String Uuid;
    private String Ip;
    private String Incode;
    private String OfflinePINToken;
    private String CurrentCity;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String UserPhone) {
        this.UserPhone = UserPhone;
    }

    public String getSystemVersion() {
        return SystemVersion;
    }

    public void setSystemVersion(String SystemVersion) {
        this.SystemVersion = SystemVersion;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getSubmitTime() {
        return SubmitTime;
    }

    public void setSubmitTime(String SubmitTime) {
        this.SubmitTime = SubmitTime;
    }

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String LoginType) {
        this.LoginType = LoginType;
    }

    public String getSEID() {
        return SEID;
    }

    public void setSEID(String SEID) {
        this.SEID = SEID;
    }

    public String getImei() {
        return Imei;
    }

    public void setImei(String Imei) {
        this.Imei = Imei;
    }

    public String getUuid() {
        return Uuid;
    }

    public void setUuid(String Uuid) {
        this.Uuid = Uuid;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String Ip) {
        this.Ip = Ip;
    }

    public String getIncode() {
        return Incode;
    }

    public void setIncode(String Incode) {
        this.Incode = Incode;
    }

    public String getOfflinePINToken() {
        return OfflinePINToken;
    }

    public void setOfflinePINToken(String OfflinePINToken) {
        this.OfflinePINToken = OfflinePINToken;
    }

    public String getCurrentCity() {
        return CurrentCity;
    }

    public void setCurrentCity(String CurrentCity) {
        this.CurrentCity = CurrentCity;
    }
}
