/*
 * Holds the parameters a web page sends for encryption or decryption; Gson fills it by field name,
 * and the class has getters only.
 */
package com.draledor.entity;

/**
 * 网页请求的 hce 加解密参数，isEn 以 "1" 结尾为加密，否则解密
 */
public class DatefromWeb {
    /**
     * This is an int here, while Header keeps algversion as a String, so a non-numeric value in
     * the JSON makes Gson parsing throw.
     */
    private int algversion;
    private String salt;
    private String handshake;
    private String imei;
    private String content;
    private String isEn;

    public int getAlgversion() {
        return algversion;
    }

    public String getSalt() {
        return salt;
    }

    public String getHandshake() {
        return handshake;
    }

    public String getImei() {
        return imei;
    }

    public String getContent() {
        return content;
    }

    public String getIsEn() {
        return isEn;
    }
}
