/*
 * Message header built for each command. The one-argument constructor fills every field at once
 * and draws fresh salt and handshake values on each call. The empty constructor leaves all fields
 * null, to be filled by Gson or by the setters. Only handshake, imei and salt have getters, so
 * these three are the values other code reads back from a header.
 */
package com.draledor.proto;

import com.draledor.util.PhoneUtil;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;

/**
 * 功能说明: 报文头。salt、handshake、imei 同时是数据加密密钥的因子
 */
public class Header {

    private String algversion;

    private String cmd;

    private String handshake;

    private String imei;

    private String salt;

    private String time;

    private String version;

    public Header() {
    }

    /**
     * 按命令码生成完整报文头：随机 salt 与 handshake，本机 IMEI、时间与版本
     */
    public Header(String cmd) {
        // Every header built here gets "1"; setAlgversion can override it afterwards.
        this.algversion = "1";
        this.cmd = cmd;
        // Salt and handshake come from two separate GetRan(8) calls, so each header draws them
        // independently.
        this.handshake = TransUtil.GetRan(8);
        this.imei = PhoneUtil.getImei();
        this.salt = TransUtil.GetRan(8);
        // Uses the separated yyyy-MM-dd HH:mm:ss form, not the compact yyyyMMddHHmmss one from the
        // parent TimeUtil.
        this.time = TimeUtil.getCurrentWholeDateEx();
        this.version = PhoneUtil.getVersionName();
    }

    public void setAlgversion(String algversion) {
        this.algversion = algversion;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getHandshake() {
        return handshake;
    }

    public void setHandshake(String handshake) {
        this.handshake = handshake;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Header{" +
                "algversion='" + algversion + '\'' +
                ", cmd='" + cmd + '\'' +
                ", handshake='" + handshake + '\'' +
                ", imei='" + imei + '\'' +
                ", salt='" + salt + '\'' +
                ", time='" + time + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
