/*
 * Carries the user name, new password and old password for a change request. Fields stay null
 * until set, and Gson leaves null fields out of its output by default.
 */
package com.dalsanex.tongren.baen;

/**
 * 修改密码请求（Gson 按字段名组包，字段名即报文字段名）
 */
public class ChangePassWordRequest {

    private String UserName;
    private String Password;
    private String OldPassword;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getOldPassword() {
        return OldPassword;
    }

    public void setOldPassword(String OldPassword) {
        this.OldPassword = OldPassword;
    }
}
