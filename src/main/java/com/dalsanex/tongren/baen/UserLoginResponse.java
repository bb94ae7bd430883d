/*
 * Holds the fields of a login reply: a result code with its description, plus a user token and a
 * PIN token seed. It has only accessors, so whatever parses the reply fills it, and any field the
 * reply lacks stays null.
 */
package com.dalsanex.tongren.baen;

/**
 * 登录应答
 */
public class UserLoginResponse {

    private String ResponseCode;
    private String ResponseDesc;
    private String UserToken;
    private String PINTokenSeed;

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

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String UserToken) {
        this.UserToken = UserToken;
    }

    public String getPINTokenSeed() {
        return PINTokenSeed;
    }

    public void setPINTokenSeed(String PINTokenSeed) {
        this.PINTokenSeed = PINTokenSeed;
    }
}
