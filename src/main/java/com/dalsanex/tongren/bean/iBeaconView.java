/*
 * Mutable record of one beacon reading with non-null defaults for every field.
 */
package com.dalsanex.tongren.bean;

public class iBeaconView {
    public String mac = "";
    public int rssi = -1;
    public String detailInfo = "";
    public String deviceName = "";
    public double distance = 0;
    public boolean isMultiIDs = false;

    /**
     * Copies mac, rssi, distance, detailInfo and isMultiIDs from the given beacon. A null argument
     * throws NullPointerException.
     */
    public void reset(iBeaconView beacon) {
        this.mac = beacon.mac;
        this.rssi = beacon.rssi;
        this.distance = beacon.distance;
        this.detailInfo = beacon.detailInfo;
        this.isMultiIDs = beacon.isMultiIDs;
    }
}
