/*
 * Five statuses in a fixed order, with a lookup from the status texts "0" through "4".
 */
package com.dalsanex.tongren.bean;

public enum YMFEnum {
    /*
       0:商户注册申请认证
       1:审核中
       2:审核通过-进入商家中心
       3:审核驳回-重新认证
       4:扫码绑定二维码
     */
    MERCHANTREGIST,
    AUDITORING,
    MYCENTER,
    REJECT,
    BINDQRCODE;

    /**
     * Maps "0" through "4" to the constants in declaration order; for example, "2" gives MYCENTER.
     * Any other string returns null, and a null status throws NullPointerException from the string
     * switch.
     */
    public static YMFEnum value(String status) {
        YMFEnum ymfe = null;
        switch (status) {
            case "0":
                ymfe = MERCHANTREGIST;
                break;
            case "1":
                ymfe = AUDITORING;
                break;
            case "2":
                ymfe = MYCENTER;
                break;
            case "3":
                ymfe = REJECT;
                break;
            case "4":
                ymfe = BINDQRCODE;
                break;
        }
        return ymfe;
    }
}
