// Stand-in for the SKYBeacon SDK (com.skybeacon.sdk), a Bluetooth beacon device library not served by Maven Central.
package com.skybeacon.sdk.locate;

public class SKYBeaconManager {

    private static SKYBeaconManager instance;
    private String broadcastKey;

    public static synchronized SKYBeaconManager getInstance() {
        if (instance == null) {
            instance = new SKYBeaconManager();
        }
        return instance;
    }

    /** key of the beacons' broadcast; "" for beacons that broadcast in the clear */
    public void setBroadcastKey(String key) {
        this.broadcastKey = key;
    }
}
