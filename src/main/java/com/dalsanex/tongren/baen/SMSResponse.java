/*
 * Holds the code and text of a verification-code reply. Both stay null when the reply lacks those
 * keys.
 */
package com.dalsanex.tongren.baen;

/**
 * 短信验证码应答
 */
public class SMSResponse {

    private String ResponseCode;
    private String ResponseDesc;

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public void setResponseDesc(String ResponseDesc) {
        this.ResponseDesc = ResponseDesc;
    }
}
