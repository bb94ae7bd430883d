/*
 * Holds the server endpoints, each built by appending a path to one shared base address, plus a
 * mutable current latitude and longitude and a divider colour string.
 */
package com.lanbetia.realtimebs.api;

public class Apis {
    /**
     * 铜仁市接口地址
     */
    private static String ip="https://bus.example:15623/tongrenOnTimeBus/position";
    /**
     * Defaults only: RealTimeHomeActivity overwrites both fields with an in-city fix or a saved
     * position, so readers see whatever was last set.
     */
    public static double latitude = 27.737852;//纬度
    public static double longitude = 109.195779;//经度
    public static String queryBusLine = ip + "/queryBusLine";//查询所有线路
    public static String queryBusStation = ip + "/queryBusStation";//查下所有站点边
    public static String queryBusStationInfo = ip + "/queryBusStationInfo";//查询站点信息
    public static String fetchBusPosition = ip  + "/fetchBusPosition";//车辆
    public static String queryNearbyBusStationInfo = ip  + "/queryNearbyBusStationInfo";//附近站点信息
    public static String queryLineFromExactStation = ip  + "/queryLineFromExactStation";//查询是否在站点停靠
    public static String lineItem="#dbdbdb";//分割线
}
