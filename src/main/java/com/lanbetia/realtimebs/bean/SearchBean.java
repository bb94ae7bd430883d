/*
 * Maps a row of realtime_search. Only SearchAcitity.saveSearch writes it, storing the name and
 * endpoints of a line the user opened.
 */
package com.lanbetia.realtimebs.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索记录：在搜索页打开过的线路（xUtils 表 realtime_search）
 */
@Table(name = "realtime_search")
public class SearchBean {

    @Column(name = "number", isId = true, autoGen = true)
    private int number;
    /**
     * Duplicate key: saveSearch writes nothing when a row with this lineid already exists.
     */
    @Column(name = "lineid")
    private String lineid;
    @Column(name = "linename")
    private String linename;
    @Column(name = "start")
    private String start;
    @Column(name = "end")
    private String end;

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public String getLinename() {
        return linename;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
