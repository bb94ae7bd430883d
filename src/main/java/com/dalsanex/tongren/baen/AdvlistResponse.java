/*
 * Holds a server reply about activity entries: a response code and text plus a list of AdvList
 * items. The nested ActsBean holds one entry's full set of fields. Both classes are plain holders
 * with getters and setters that do no checking or conversion. Each toString writes every field out
 * for logging.
 */
package com.dalsanex.tongren.baen;

import com.dalsanex.tongren.entry.AdvList;

import java.util.List;

/**
 * Response wrapper holding a code, a description and a list of activity entries. Every field
 * starts null, so a missing list stays null rather than empty.
 */
public class AdvlistResponse {

    /**
     * Field names keep their capital first letter. A mapper that matches on field names reads keys
     * spelled this way, so renaming changes what gets filled.
     */
    private String ResponseCode;
    private String ResponseDesc;
    private List<AdvList> acts;

    @Override
    public String toString() {
        // Null fields print as the text null, and acts prints through each AdvList's own
        // toString.
        return "AdvlistResponse{" +
                "ResponseCode='" + ResponseCode + '\'' +
                ", ResponseDesc='" + ResponseDesc + '\'' +
                ", acts=" + acts +
                '}';
    }

    /**
     * Returns null until a value is set, so put the constant on the left, as in
     * constant.equals(getResponseCode()), to avoid a NullPointerException.
     */
    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        // The parameter shadows the field, so this. is required. Without it the value would be
        // assigned to itself and the field would stay null.
        this.ResponseCode = ResponseCode;
    }

    /**
     * Returns the description as received, which may be null when the reply carried none.
     */
    public String getResponseDesc() {
        return ResponseDesc;
    }

    /**
     * Stores the given text as is, null included; nothing trims or checks it.
     */
    public void setResponseDesc(String ResponseDesc) {
        this.ResponseDesc = ResponseDesc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public List<AdvList> getActs() {
        return acts;
    }

    public void setActs(List<AdvList> acts) {
        // Keeps the caller's list by reference, so later changes to that list are visible here.
        this.acts = acts;
    }

    /**
     * One activity entry. Times are kept as plain strings and are not parsed or checked here.
     */
    public static class ActsBean {

        /**
         * Each String field of an entry starts null and stays null when the reply leaves its key
         * out, so guard before calling methods on them.
         */
        private String activityId;
        private String activityOstype;
        /**
         * A plain string; nothing here checks that it forms a valid address.
         */
        private String activityUrl;
        private String activityName;
        private String activityApp;
        private String activityAppstartup;
        /**
         * The int fields default to 0 when never set, so 0 cannot be told apart from an absent
         * value.
         */
        private int activityPos;
        private int activitySeq;
        private int activityStatus;
        /**
         * The create, begin, end and last times are kept in whatever text form the reply used.
         * Comparing them as strings follows time order only if all use one fixed-width format, so
         * parse them first when ordering matters.
         */
        private String activityCreatetime;
        private String activityCreater;
        private String activityRef;
        private String activityrefType;
        private String activityBegintime;
        private String activityEndtime;
        private String activityLasttime;
        private String activityOper;
        private String activityDesc;
        private String activityNote;

        @Override
        public String toString() {
            // Quoted fields show a null as 'null', the same as the four-letter string value.
            return "ActsBean{" +
                    "activityId='" + activityId + '\'' +
                    ", activityOstype='" + activityOstype + '\'' +
                    ", activityUrl='" + activityUrl + '\'' +
                    ", activityName='" + activityName + '\'' +
                    ", activityApp='" + activityApp + '\'' +
                    ", activityAppstartup='" + activityAppstartup + '\'' +
                    ", activityPos=" + activityPos +
                    ", activitySeq=" + activitySeq +
                    ", activityStatus=" + activityStatus +
                    ", activityCreatetime='" + activityCreatetime + '\'' +
                    ", activityCreater='" + activityCreater + '\'' +
                    ", activityRef='" + activityRef + '\'' +
                    ", activityrefType='" + activityrefType + '\'' +
                    ", activityBegintime='" + activityBegintime + '\'' +
                    ", activityEndtime='" + activityEndtime + '\'' +
                    ", activityLasttime='" + activityLasttime + '\'' +
                    ", activityOper='" + activityOper + '\'' +
                    ", activityDesc='" + activityDesc + '\'' +
                    ", activityNote='" + activityNote + '\'' +
                    '}';
        }

        /**
         * Returns null for an entry without an id, so code that keys entries by id must handle
         * that case.
         */
        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getActivityOstype() {
            return activityOstype;
        }

        /**
         * The OS type is a free string, not an enum, so any value the reply carries is kept.
         */
        public void setActivityOstype(String activityOstype) {
            this.activityOstype = activityOstype;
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

        public String getActivityAppstartup() {
            return activityAppstartup;
        }

        public void setActivityAppstartup(String activityAppstartup) {
            this.activityAppstartup = activityAppstartup;
        }

        public int getActivityPos() {
            return activityPos;
        }

        public void setActivityPos(int activityPos) {
            this.activityPos = activityPos;
        }

        /**
         * The sequence number is only stored. A list ordered by it must be sorted by the caller.
         */
        public int getActivitySeq() {
            return activitySeq;
        }

        public void setActivitySeq(int activitySeq) {
            this.activitySeq = activitySeq;
        }

        /**
         * Any int is kept as the status; no range is checked.
         */
        public int getActivityStatus() {
            return activityStatus;
        }

        public void setActivityStatus(int activityStatus) {
            this.activityStatus = activityStatus;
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

        /**
         * activityRef and activityrefType are stored separately, and nothing here ties one to the
         * other.
         */
        public String getActivityRef() {
            return activityRef;
        }

        public void setActivityRef(String activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Note the lowercase r in activityrefType. The getter and setter follow that spelling,
         * unlike activityRef.
         */
        public String getActivityrefType() {
            return activityrefType;
        }

        public void setActivityrefType(String activityrefType) {
            this.activityrefType = activityrefType;
        }

        /**
         * Begin and end times are not compared here, so an entry whose end falls before its begin
         * is kept unchanged.
         */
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

        /**
         * Description and note are free text and may each be null or empty.
         */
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
}
