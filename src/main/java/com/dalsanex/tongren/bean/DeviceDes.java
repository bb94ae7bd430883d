/*
 * Plain mutable holder for one device's id, name, distance and sn; each setter stores its argument
 * as given, and each field starts null.
 */
package com.dalsanex.tongren.bean;

public class DeviceDes {
    /**
     * The id is typed Object, so any value fits, and callers must cast it when reading.
     */
    private Object pbocDeviceId;
    private String pbocDeviceName;
    /**
     * Distance is kept as text, so any arithmetic needs parsing first.
     */
    private String pbocDeviceDistance;
    private String pbocDeviceSn;

    public Object getPbocDeviceId() {
        return pbocDeviceId;
    }

    public void setPbocDeviceId(Object pbocDeviceId) {
        this.pbocDeviceId = pbocDeviceId;
    }

    public String getPbocDeviceName() {
        return pbocDeviceName;
    }

    public void setPbocDeviceName(String pbocDeviceName) {
        this.pbocDeviceName = pbocDeviceName;
    }

    public String getPbocDeviceDistance() {
        return pbocDeviceDistance;
    }

    public void setPbocDeviceDistance(String pbocDeviceDistance) {
        this.pbocDeviceDistance = pbocDeviceDistance;
    }

    public String getPbocDeviceSn() {
        return pbocDeviceSn;
    }

    public void setPbocDeviceSn(String pbocDeviceSn) {
        this.pbocDeviceSn = pbocDeviceSn;
    }
}
