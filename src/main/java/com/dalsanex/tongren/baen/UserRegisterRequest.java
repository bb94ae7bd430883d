/*
 * Gathers the data of one registration request: account and phone numbers, a confirmation number,
 * a password, profile fields, and device and network identifiers. Callers fill it through the
 * setters before it is serialised. It checks nothing, so an unset field stays null.
 */
package com.dalsanex.tongren.baen;

/**
 * 注册请求（Gson 按字段名组包，字段名即报文字段名）
 */
public class UserRegisterRequest {

    /**
     * These field names are the message keys, case included, so renaming a field changes what is
     * sent. Renaming only a getter or setter does not change the key, since Gson reads the fields
     * themselves.
     */
    private String UserName;
    private String UserPhone;
    private String CellPhone;
    private String ConfirmNumber;
    private String Password;
    private String Nick;
    private String SEX;
    private String InviteCode;
    private String City;
    /**
     * SEID, Imei, Uuid, Incode and Ip are plain strings, so their format is set by whoever calls
     * the setters, not by this class.
     */
    private String SEID;
    private String Imei;
    private String Uuid;
    private String Incode;
    private String Ip;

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

    public String getNick() {
        return Nick;
    }

    public void setNick(String Nick) {
        this.Nick = Nick;
    }

    public String getSEX() {
        return SEX;
    }

    public void setSEX(String SEX) {
        this.SEX = SEX;
    }

    public String getInviteCode() {
        return InviteCode;
    }

    public void setInviteCode(String InviteCode) {
        this.InviteCode = InviteCode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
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

    public String getIncode() {
        return Incode;
    }

    public void setIncode(String Incode) {
        this.Incode = Incode;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String Ip) {
        this.Ip = Ip;
    }
}
