/*
 * Exposes the inherited location singleton under the bus package; the private constructor stops
 * this subclass from being instantiated.
 */
package com.lanbetia.realtimebs.utils;

/**
 * 百度定位的单例封装，与 App 的 com.android.xsjshopping.util.LocationClientUtils 相同：
 * getLocationIns()、startLocation、stopLocation、setLocationOcalback 与回调接口 LocationOcalback 都从它继承
 * （同一个单例，回调给最后设置它的页面）
 */
public class LocationClientUtils extends com.android.xsjshopping.util.LocationClientUtils {

    private LocationClientUtils() {
    }
}
