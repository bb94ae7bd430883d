/*
 * Maps one row of the realtime_commonly table and one entry of the server's line and station
 * lists. BusLineActivity and StationActivity write it when the user collects something.
 * CollectionActivity reads all rows and orders them by time. SearchAcitity tells lines from
 * stations by whether stationid is empty. Being Serializable lets it travel as the "bus" intent
 * extra.
 */
package com.lanbetia.realtimebs.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 常用（收藏）的线路或站点（xUtils 表 realtime_commonly），也是服务器线路、站点列表的一行
 * stationid 为空的是线路，否则是站点
 */
@Table(name = "realtime_commonly")
public class CommonlyBean implements Serializable {

    @Column(name = "number", isId = true, autoGen = true)
    private int number;
    @Column(name = "id")
    private String id;
    /**
     * BusLineActivity uses lineid as the duplicate key and saves no second row with the same
     * value. lineid, linename, start and end have no setters, so shown code never changes them.
     */
    @Column(name = "lineid")
    private String lineid;
    @Column(name = "linename")
    private String linename;
    @Column(name = "start")
    private String start;
    @Column(name = "end")
    private String end;
    /**
     * A null or empty value marks the row as a line. StationActivity fills it when it copies a
     * collected station into this table.
     */
    @Column(name = "stationid")
    private String stationid;
    @Column(name = "stationname")
    private String stationname;
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "longitude")
    private double longitude;
    @Column(name = "radius")
    private String radius;
    @Column(name = "direction")
    private String direction;
    /**
     * The Java field order is stored in column stationorder, so column-based queries must use that
     * name.
     */
    @Column(name = "stationorder")
    private String order;
    /** 收藏时间（毫秒），首页按它排序 */
    @Column(name = "time")
    private long time;

    public int getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLineid() {
        return lineid;
    }

    public String getLinename() {
        return linename;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getStationid() {
        return stationid;
    }

    public void setStationid(String stationid) {
        this.stationid = stationid;
    }

    public String getStationname() {
        return stationname;
    }

    public void setStationname(String stationname) {
        this.stationname = stationname;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
