/*
 * Maps one row of the xUtils table "AdvList" onto a plain data object, each field stored in the
 * column written in its @Column annotation. The getters and setters only copy values, with no
 * checks or shared state, so any value, null included, passes through unchanged. Because the class
 * is Serializable, whole instances can be put into Intent extras or Bundles.
 */
package com.dalsanex.tongren.entry;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Queries and schema creation use this table name, so changing it points the class at a different
 * table.
 */
@Table(name = "AdvList")
public class AdvList implements Serializable{

    /**
     * The mapping uses the annotation string, not the Java field name, so renaming a field alone
     * keeps the same column, while editing the string moves the value to another column.
     */
    @Column(name = "activityUrl")
    private String activityUrl;
    @Column(name = "activityName")
    private String activityName;
    @Column(name = "activityApp")
    private String activityApp;
    /**
     * activityPos is a primitive int, so a value never set is 0 and cannot express absence;
     * activityStatus and activityRefParam behave the same way.
     */
    @Column(name = "activityPos")
    private int activityPos;
    /**
     * activitySeq is the only boxed Integer, so unlike the int fields it can hold null; unboxing
     * an unset value into an int throws NullPointerException.
     */
    @Column(name = "activitySeq")
    private Integer activitySeq;
    @Column(name = "activityStatus")
    private int activityStatus;
    @Column(name = "activityRef")
    private String activityRef;
    /**
     * isId = true makes activityId the primary key, so two objects with the same activityId refer
     * to the same row.
     */
    @Column(name = "activityId", isId = true)
    private String activityId;
    @Column(name = "activityOstype")
    private String activityOstype;
    @Column(name = "activityAppstartup")
    private String activityAppstartup;
    /**
     * The creation, begin, end and last times are plain Strings; nothing here parses or compares
     * them, so their format is whatever the writer stored.
     */
    @Column(name = "activityCreatetime")
    private String activityCreatetime;
    @Column(name = "activityCreater")
    private String activityCreater;
    @Column(name = "activityrefType")
    private String activityrefType;
    @Column(name = "activityRefParam")
    private int activityRefParam;
    @Column(name = "activityBegintime")
    private String activityBegintime;
    @Column(name = "activityEndtime")
    private String activityEndtime;
    @Column(name = "activityLasttime")
    private String activityLasttime;
    @Column(name = "activityOper")
    private String activityOper;
    @Column(name = "activityDesc")
    private String activityDesc;
    @Column(name = "activityNote")
    private String activityNote;

    /**
     * The ORM builds an empty instance through this constructor when reading rows and then fills
     * its fields.
     */
    public AdvList(){
    }

    /**
     * Sets only activityUrl; every other field keeps its default, null for objects and 0 for the
     * int fields.
     */
    public AdvList(String activityUrl){
       this.activityUrl=activityUrl;
    }
    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityApp() {
        return activityApp;
    }

    public void setActivityApp(String activityApp) {
        this.activityApp = activityApp;
    }

    public int getActivityPos() {
        return activityPos;
    }

    public void setActivityPos(int activityPos) {
        this.activityPos = activityPos;
    }

    public Integer getActivitySeq() {
        return activitySeq;
    }

    public void setActivitySeq(Integer activitySeq) {
        this.activitySeq = activitySeq;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public String getActivityRef() {
        return activityRef;
    }

    public void setActivityRef(String activityRef) {
        this.activityRef = activityRef;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityOstype() {
        return activityOstype;
    }

    public void setActivityOstype(String activityOstype) {
        this.activityOstype = activityOstype;
    }

    public String getActivityAppstartup() {
        return activityAppstartup;
    }

    public void setActivityAppstartup(String activityAppstartup) {
        this.activityAppstartup = activityAppstartup;
    }

    public String getActivityCreatetime() {
        return activityCreatetime;
    }

    public void setActivityCreatetime(String activityCreatetime) {
        this.activityCreatetime = activityCreatetime;
    }

    public String getActivityCreater() {
        return activityCreater;
    }

    public void setActivityCreater(String activityCreater) {
        this.activityCreater = activityCreater;
    }

    public String getActivityrefType() {
        return activityrefType;
    }

    public void setActivityrefType(String activityrefType) {
        this.activityrefType = activityrefType;
    }

    public int getActivityRefParam() {
        return activityRefParam;
    }

    public void setActivityRefParam(int activityRefParam) {
        this.activityRefParam = activityRefParam;
    }

    public String getActivityBegintime() {
        return activityBegintime;
    }

    public void setActivityBegintime(String activityBegintime) {
        this.activityBegintime = activityBegintime;
    }

    public String getActivityEndtime() {
        return activityEndtime;
    }

    public void setActivityEndtime(String activityEndtime) {
        this.activityEndtime = activityEndtime;
    }

    public String getActivityLasttime() {
        return activityLasttime;
    }

    public void setActivityLasttime(String activityLasttime) {
        this.activityLasttime = activityLasttime;
    }

    public String getActivityOper() {
        return activityOper;
    }

    public void setActivityOper(String activityOper) {
        this.activityOper = activityOper;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityNote() {
        return activityNote;
    }

    public void setActivityNote(String activityNote) {
        this.activityNote = activityNote;
    }
}
