/*
 * Describes one cloud device record: identifiers, name, serial number, status, description, who
 * added and last changed it and when, software version, a note and four reserved slots. Every
 * String setter trims surrounding whitespace and keeps null as null, while Short, Integer and Date
 * values are stored unchanged. toString lists every field in declaration order, quoting the String
 * ones. Implementing Serializable lets instances go through Java object serialization, and every
 * field type here is itself serializable.
 */
package com.draledor.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 云端设备信息表
 */
public class CloudDeviceInfo implements Serializable {

    /**
     * String fields are trimmed by their setters, so a value read back never has leading or
     * trailing whitespace; an all-blank input such as "   " becomes an empty string, not null.
     */
    private String cloudDeviceUuid;//设备UUID
    private String cloudDeviceName;//设备名称
    private String cloudDeviceSn;//硬件序列号
    /**
     * Boxed Short, so an unset status reads as null rather than 0; code unboxing it to a short
     * must handle null first.
     */
    private Short cloudDeviceStatus;//设备状态
    private String cloudDeviceDesc;//设备描述

    private String cloudDeviceAdder;//上线人
    /**
     * Date fields are stored and returned as the same object, not copied, so changing a Date after
     * passing it in, or one obtained from a getter, changes this record too.
     */
    private Date cloudDeviceAddtime;//上线时间
    private String cloudDeviceModer;//更新人
    private Date cloudDeviceModtime;//更新时间
    private String cloudDeviceVersion;//软件版本

    private String cloudDeviceNote;//备注

    /**
     * Reserved slots 1 and 2 are Integer and stored as given; slots 3 and 4 are String and trimmed
     * like the other text fields.
     */
    private Integer cloudDeviceReserv1;//预留
    private Integer cloudDeviceReserv2;//预留
    private String cloudDeviceReserv3;//预留
    private String cloudDeviceReserv4;//预留

    public String getCloudDeviceUuid() {
        return cloudDeviceUuid;
    }

    public void setCloudDeviceUuid(String cloudDeviceUuid) {
        // The null check is needed because trim() on null would throw NullPointerException; for
        // example " ab12 " is stored as "ab12" and null stays null.
        this.cloudDeviceUuid = cloudDeviceUuid == null ? null : cloudDeviceUuid.trim();
    }

    public String getCloudDeviceName() {
        return cloudDeviceName;
    }

    public void setCloudDeviceName(String cloudDeviceName) {
        this.cloudDeviceName = cloudDeviceName == null ? null : cloudDeviceName.trim();
    }

    public String getCloudDeviceSn() {
        return cloudDeviceSn;
    }

    public void setCloudDeviceSn(String cloudDeviceSn) {
        this.cloudDeviceSn = cloudDeviceSn == null ? null : cloudDeviceSn.trim();
    }

    public Short getCloudDeviceStatus() {
        return cloudDeviceStatus;
    }

    public void setCloudDeviceStatus(Short cloudDeviceStatus) {
        // No trimming or range check applies: any Short, including null or a negative value, is
        // kept as given.
        this.cloudDeviceStatus = cloudDeviceStatus;
    }

    public String getCloudDeviceDesc() {
        return cloudDeviceDesc;
    }

    public void setCloudDeviceDesc(String cloudDeviceDesc) {
        this.cloudDeviceDesc = cloudDeviceDesc == null ? null : cloudDeviceDesc.trim();
    }

    public String getCloudDeviceAdder() {
        return cloudDeviceAdder;
    }

    public void setCloudDeviceAdder(String cloudDeviceAdder) {
        this.cloudDeviceAdder = cloudDeviceAdder == null ? null : cloudDeviceAdder.trim();
    }

    public Date getCloudDeviceAddtime() {
        return cloudDeviceAddtime;
    }

    public void setCloudDeviceAddtime(Date cloudDeviceAddtime) {
        this.cloudDeviceAddtime = cloudDeviceAddtime;
    }

    public String getCloudDeviceModer() {
        return cloudDeviceModer;
    }

    public void setCloudDeviceModer(String cloudDeviceModer) {
        this.cloudDeviceModer = cloudDeviceModer == null ? null : cloudDeviceModer.trim();
    }

    public Date getCloudDeviceModtime() {
        return cloudDeviceModtime;
    }

    public void setCloudDeviceModtime(Date cloudDeviceModtime) {
        this.cloudDeviceModtime = cloudDeviceModtime;
    }

    public String getCloudDeviceVersion() {
        return cloudDeviceVersion;
    }

    public void setCloudDeviceVersion(String cloudDeviceVersion) {
        this.cloudDeviceVersion = cloudDeviceVersion == null ? null : cloudDeviceVersion.trim();
    }

    public String getCloudDeviceNote() {
        return cloudDeviceNote;
    }

    public void setCloudDeviceNote(String cloudDeviceNote) {
        this.cloudDeviceNote = cloudDeviceNote == null ? null : cloudDeviceNote.trim();
    }

    public Integer getCloudDeviceReserv1() {
        return cloudDeviceReserv1;
    }

    public void setCloudDeviceReserv1(Integer cloudDeviceReserv1) {
        this.cloudDeviceReserv1 = cloudDeviceReserv1;
    }

    public Integer getCloudDeviceReserv2() {
        return cloudDeviceReserv2;
    }

    public void setCloudDeviceReserv2(Integer cloudDeviceReserv2) {
        this.cloudDeviceReserv2 = cloudDeviceReserv2;
    }

    public String getCloudDeviceReserv3() {
        return cloudDeviceReserv3;
    }

    public void setCloudDeviceReserv3(String cloudDeviceReserv3) {
        this.cloudDeviceReserv3 = cloudDeviceReserv3 == null ? null : cloudDeviceReserv3.trim();
    }

    public String getCloudDeviceReserv4() {
        return cloudDeviceReserv4;
    }

    public void setCloudDeviceReserv4(String cloudDeviceReserv4) {
        this.cloudDeviceReserv4 = cloudDeviceReserv4 == null ? null : cloudDeviceReserv4.trim();
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others are not, so a null name prints
        // as cloudDeviceName='null' while a null status prints as cloudDeviceStatus=null; Date
        // fields print through Date.toString().
        return "CloudDeviceInfo{" +
                "cloudDeviceUuid='" + cloudDeviceUuid + '\'' +
                ", cloudDeviceName='" + cloudDeviceName + '\'' +
                ", cloudDeviceSn='" + cloudDeviceSn + '\'' +
                ", cloudDeviceStatus=" + cloudDeviceStatus +
                ", cloudDeviceDesc='" + cloudDeviceDesc + '\'' +
                ", cloudDeviceAdder='" + cloudDeviceAdder + '\'' +
                ", cloudDeviceAddtime=" + cloudDeviceAddtime +
                ", cloudDeviceModer='" + cloudDeviceModer + '\'' +
                ", cloudDeviceModtime=" + cloudDeviceModtime +
                ", cloudDeviceVersion='" + cloudDeviceVersion + '\'' +
                ", cloudDeviceNote='" + cloudDeviceNote + '\'' +
                ", cloudDeviceReserv1=" + cloudDeviceReserv1 +
                ", cloudDeviceReserv2=" + cloudDeviceReserv2 +
                ", cloudDeviceReserv3='" + cloudDeviceReserv3 + '\'' +
                ", cloudDeviceReserv4='" + cloudDeviceReserv4 + '\'' +
                '}';
    }
}
