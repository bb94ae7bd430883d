/*
 * Holds the code and text of a password-restore reply. Both stay null when the reply lacks those
 * keys.
 */
package com.dalsanex.tongren.baen;

/**
 * 找回密码应答
 */
public class RestorePinResponse {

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
