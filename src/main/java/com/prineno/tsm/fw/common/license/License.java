/*
 * A mutable licence record. lic and pub come in as text, while the other four fields stay null or
 * zero until the licence is decoded. The class itself does no decoding, checking or expiry
 * comparison, so date, mac and the counts mean nothing before that step.
 */
package com.prineno.tsm.fw.common.license;

/**
 * 许可信息：lic 为 Base64 的 RSA 私钥加密文本，pub 为验证用的 RSA 公钥；
 * date、mac、appcount、hsmcount 由 LicenseMgr.setLic 解出后填入
 */
public class License {
    private String lic;
    private String pub;
    private String date;
    private String mac;
    private int appcount;
    private int hsmcount;

    public String getLic() {
        return lic;
    }

    public void setLic(String lic) {
        this.lic = lic;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getAppcount() {
        return appcount;
    }

    public void setAppcount(int appcount) {
        this.appcount = appcount;
    }

    public int getHsmcount() {
        return hsmcount;
    }

    public void setHsmcount(int hsmcount) {
        this.hsmcount = hsmcount;
    }
}
