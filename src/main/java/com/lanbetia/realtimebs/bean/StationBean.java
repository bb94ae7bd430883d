/*
 * Maps a row of realtime_station, which StationActivity writes when a station is collected. The
 * same bean arrives as the Serializable "station" extra. Its id and location fields are also
 * copied into a CommonlyBean, so the station appears among the collected items too.
 */
package com.lanbetia.realtimebs.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 站点（xUtils 表 realtime_station：收藏的站点，首页显示第一个）
 * stationnum 为经过该站的线路数，linestr 为这些线路名，以"，"分隔
 */
@Table(name = "realtime_station")
public class StationBean implements Serializable {

    @Column(name = "number", isId = true, autoGen = true)
    private int number;
    @Column(name = "id")
    private String id;
    /**
     * Duplicate key: StationActivity saves no second row with the same stationid.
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
     * The Java field order is stored in column stationorder.
     */
    @Column(name = "stationorder")
    private String order;
    /**
     * Count of the loaded lines as a decimal string, for example "2" for two lines. It is built
     * from the same list as linestr, so it always equals the number of names joined there.
     */
    @Column(name = "stationnum")
    private String stationnum;
    /**
     * Line names joined by the full-width comma "，", for example "A，B". It is empty when no lines
     * were loaded.
     */
    @Column(name = "linestr")
    private String linestr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStationnum() {
        return stationnum;
    }

    public void setStationnum(String stationnum) {
        this.stationnum = stationnum;
    }

    public String getLinestr() {
        return linestr;
    }

    public void setLinestr(String linestr) {
        this.linestr = linestr;
    }
}
