/*
 * Carries a phone number, a usage value, a timestamp and a sign for a verification-code request.
 * All are strings set by the caller. This class neither fills Timestamp nor computes Sign.
 */
package com.dalsanex.tongren.baen;

/**
 * 短信验证码请求（Gson 按字段名组包，字段名即报文字段名）
 */
public class SMSRequest {

    private String CellPhone;
    private String Usage;
    private String Timestamp;
    private String Sign;

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String CellPhone) {
        this.CellPhone = CellPhone;
    }

    public String getUsage() {
        return Usage;
    }

    public void setUsage(String Usage) {
        this.Usage = Usage;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String Sign) {
        this.Sign = Sign;
    }
}
