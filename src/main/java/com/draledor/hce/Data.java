/*
 * Base holder for the nine card-data strings; Content extends it, so one Gson pass parses the card
 * data together with the message fields.
 */
package com.draledor.hce;

/**
 * 云卡数据（本地 .hce 文件内容）：r1、r2 为密钥因子，r3/r4 为 0015/0017 文件密文，
 * r5/r6 为 MAC/TAC 密钥密文，r8 为卡号密文，r9 为金额密文
 */
public class Data {
    private String r1;
    private String r2;
    private String r3;
    private String r4;
    private String r5;
    private String r6;
    /**
     * This field has no getter or setter in this class, so its value moves only through
     * reflection, such as Gson parsing or serializing the object.
     */
    private String r7;
    private String r8;
    private String r9;

    public String getR1() {
        return r1;
    }

    public void setR1(String r1) {
        this.r1 = r1;
    }

    public String getR2() {
        return r2;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    public String getR3() {
        return r3;
    }

    public void setR3(String r3) {
        this.r3 = r3;
    }

    public String getR4() {
        return r4;
    }

    public void setR4(String r4) {
        this.r4 = r4;
    }

    /**
     * r5 and r6 have getters but no setters, so their values come only from parsing.
     */
    public String getR5() {
        return r5;
    }

    public String getR6() {
        return r6;
    }

    public String getR8() {
        return r8;
    }

    public void setR8(String r8) {
        this.r8 = r8;
    }

    public String getR9() {
        return r9;
    }

    public void setR9(String r9) {
        this.r9 = r9;
    }
}
