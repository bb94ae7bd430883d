/*
 * Wraps one shared location client and turns each result into a JSON string for a single
 * registered callback. startLocation creates the client on first use, registers this object as its
 * listener, sets high accuracy, bd09ll coordinates, address lookup and GPS, then starts it; later
 * calls only restart the same client. Every result arrives in onReceiveLocation, which passes GPS,
 * network and offline fixes to getLoactionInfo and handles any other type by stopping the client
 * and calling loactionFail. A successful fix does not stop the client, so callers end updates with
 * stopLocation.
 */
package com.android.xsjshopping.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度定位的单例封装：startLocation 开始定位，结果交给 LocationOcalback
 * 定位成功（GPS、网络、离线）回调 getLoactionInfo（带经纬度、城市的 JSON 和原结果），否则 loactionFail
 */
public class LocationClientUtils implements BDLocationListener {

    public interface LocationOcalback {
        void getLoactionInfo(String info, BDLocation location);

        void loactionFail();
    }

    private static LocationClientUtils locationIns;
    private LocationClient locationClient;
    /**
     * Holds one callback at a time, and setting a new one replaces the old. Results that arrive
     * while it is null are dropped without stopping the client.
     */
    private LocationOcalback locationOcalback;

    public static synchronized LocationClientUtils getLocationIns() {
        if (locationIns == null) {
            locationIns = new LocationClientUtils();
        }
        return locationIns;
    }

    public void startLocation(Context context) {
        if (locationClient == null) {
            // The application context is used so that the shared client does not hold on to the
            // first calling activity.
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            locationClient.setLocOption(option);
        }
        locationClient.start();
    }

    public void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public void setLocationOcalback(LocationOcalback locationOcalback) {
        this.locationOcalback = locationOcalback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (locationOcalback == null) {
            return;
        }
        // A null result is given type 0, so it goes through the same type check as a real result.
        int type = location == null ? 0 : location.getLocType();
        if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeOffLineLocation) {
            JSONObject info = new JSONObject();
            try {
                // Coordinates are stored as strings, for example 26.5 becomes "26.5". If a put
                // throws, the keys added so far are kept, and that partial JSON is still delivered
                // below.
                info.put("latitude", location.getLatitude() + "");
                info.put("longitude", location.getLongitude() + "");
                info.put("province", location.getProvince());
                info.put("city", location.getCity());
                info.put("district", location.getDistrict());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            locationOcalback.getLoactionInfo(info.toString(), location);
        } else {
            stopLocation();
            locationOcalback.loactionFail();
        }
    }
}
