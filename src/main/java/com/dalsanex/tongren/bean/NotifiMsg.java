/*
 * Maps one stored push message to an xUtils row: the owning user, a read flag, the push message
 * id, the title and body text, the type, a link and its type, a time string, a push-info id and a
 * numeric system time. Rows are looked up per user and marked as read through setRead. toString
 * prints every field for logging.
 */
package com.dalsanex.tongren.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推送通知消息（xUtils 表 NotifiMsg，按 userId 查询，isRead 标记已读，jgMsgId 为极光消息 id）
 */
@Table(name = "NotifiMsg")
public class NotifiMsg {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "userId")
    private String userId;
    /**
     * Defaults to false, so a newly built message counts as unread until setRead(true) is called.
     * The accessors are named getRead and setRead, not isRead.
     */
    @Column(name = "isRead")
    private boolean isRead;
    @Column(name = "jgMsgId")
    private String jgMsgId;
    @Column(name = "title")
    private String title;
    @Column(name = "context")
    private String context;
    @Column(name = "type")
    private String type;
    @Column(name = "url")
    private String url;
    /**
     * time is kept as text and systemtime as a long. They are separate columns, and nothing here
     * keeps the two in step.
     */
    @Column(name = "time")
    private String time;
    @Column(name = "pushinfoId")
    private String pushinfoId;
    @Column(name = "urlType")
    private String urlType;
    /**
     * As a long, this column orders numerically, unlike the string time column.
     */
    @Column(name = "systemtime")
    private long systemtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getJgMsgId() {
        return jgMsgId;
    }

    public void setJgMsgId(String jgMsgId) {
        this.jgMsgId = jgMsgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPushinfoId() {
        return pushinfoId;
    }

    public void setPushinfoId(String pushinfoId) {
        this.pushinfoId = pushinfoId;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public long getSystemtime() {
        return systemtime;
    }

    public void setSystemtime(long systemtime) {
        this.systemtime = systemtime;
    }

    /**
     * Fields are concatenated as they are, so a null field prints as null instead of throwing.
     */
    @Override
    public String toString() {
        return "NotifiMsg{" +
                "id=" + id +
                ", userId=" + userId +
                ", isRead=" + isRead +
                ", jgMsgId=" + jgMsgId +
                ", title=" + title +
                ", context=" + context +
                ", type=" + type +
                ", url=" + url +
                ", time=" + time +
                ", pushinfoId=" + pushinfoId +
                ", urlType=" + urlType +
                ", systemtime=" + systemtime +
                '}';
    }
}
