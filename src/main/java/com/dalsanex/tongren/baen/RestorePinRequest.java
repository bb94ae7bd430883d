/*
 * Collects the fields of a password-restore request: user name, two phone numbers, device IP,
 * IMEI, system version, the confirmation code and the new password. Each is a string with no
 * checks, written under its own field name. Gson leaves a field out when it is still null.
 */
package com.dalsanex.tongren.baen;

/**
 * 找回密码请求（Gson 按字段名组包，字段名即报文字段名）
 */
public class RestorePinRequest {

    private String UserName;
    private String UserPhone;
    private String CellPhone;
    private String Ip;
    private String Imei;
    private String SystemVersion;
    /**
     * Sent as text, so leading zeros in the code are kept.
     */
    private String ConfirmNumber;
    /**
     * Holds whatever text the caller set; nothing in this class encodes it.
     */
    private String Password;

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

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String CellPhone) {
        this.CellPhone = CellPhone;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String Ip) {
        this.Ip = Ip;
    }

    public String getImei() {
        return Imei;
    }

    public void setImei(String Imei) {
        this.Imei = Imei;
    }

    public String getSystemVersion() {
        return SystemVersion;
    }

    public void setSystemVersion(String SystemVersion) {
        this.SystemVersion = SystemVersion;
    }

    public String getConfirmNumber() {
        return ConfirmNumber;
    }

    public void setConfirmNumber(String ConfirmNumber) {
        this.ConfirmNumber = ConfirmNumber;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }
}
