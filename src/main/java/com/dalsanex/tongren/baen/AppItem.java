/*
 * Row type for an xUtils table of home apps. The full constructor stamps date with the time the
 * object is built. The empty constructor leaves every field at its default, to be filled
 * afterwards.
 */
package com.dalsanex.tongren.baen;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页应用项（xUtils 表 AppItem）
 * type："1"、"2" 两类应用；isCommon：是否在常用中；date：加入常用的时间（yyyy/M/d H:mm:ss，ComparatorDate 据此排序）
 */
@Table(name = "AppItem")
public class AppItem {

    /**
     * The database generates this id on insert, so a new object reads 0 until it is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "appName")
    private String appName;
    @Column(name = "imageId")
    private int imageId;
    @Column(name = "type")
    private String type;
    @Column(name = "isCommon")
    private boolean isCommon;
    @Column(name = "date")
    private String date;

    public AppItem() {
    }

    public AppItem(String appName, int imageId, String type, boolean isCommon) {
        this.appName = appName;
        this.imageId = imageId;
        this.type = type;
        this.isCommon = isCommon;
        // The pattern pads only minutes and seconds, so month 1 and month 12 differ in width.
        // Because of that, the text does not sort by time as a plain string; ordering must parse
        // it with this same pattern.
        this.date = new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the isCommon column's field; the getter and setter drop the is prefix.
     */
    public boolean isCommon() {
        return isCommon;
    }

    public void setCommon(boolean isCommon) {
        this.isCommon = isCommon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
