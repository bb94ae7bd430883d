/*
 * Mutable bean whose field names are the JSON keys. status has a setter but no getter, so it is
 * only written for sending, while the other four fields can also be read back after parsing. A
 * missing key leaves its field null.
 */
package com.dalsanex.ecash.bean;

/**
 * Encrypted envelope exchanged with the H5 page (DataUtils): status plus the two random factors,
 * the ciphertext and its MAC. Gson field names are the JSON keys; they match
 * com.dalsanex.tongren.bean.TxnInfo, which has no status.
 */
public class TxnInfo {
    private String status;
    private String deDivisor1;
    private String deDivisor2;
    private String enData;
    private String mac;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeDivisor1() {
        return deDivisor1;
    }

    public void setDeDivisor1(String deDivisor1) {
        this.deDivisor1 = deDivisor1;
    }

    public String getDeDivisor2() {
        return deDivisor2;
    }

    public void setDeDivisor2(String deDivisor2) {
        this.deDivisor2 = deDivisor2;
    }

    public String getEnData() {
        return enData;
    }

    public void setEnData(String enData) {
        this.enData = enData;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
