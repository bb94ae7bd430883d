/*
 * Pairs two device identifiers, uuid and ime, in plain accessors that do no checks; either one
 * stays null until it is set.
 */
package com.dalsanex.tongren.bean;

/**
 * 设备标识：uuid 设备指纹，ime IMEI
 */
public class DeviceInfo {

    private String uuid;
    private String ime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIme() {
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }
}
