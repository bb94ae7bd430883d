/*
 * Holds a response code and description plus a list of StartpageInfoBean entries. Each entry
 * carries an image url, a jump type, a jump url and a display state, all as strings. The outer
 * bean only stores and returns the list. Building or filtering the entries happens elsewhere, and
 * each accessor reads or writes its field directly.
 */
package com.dalsanex.tongren.bean;

import java.util.List;

public class SplashBean {

    private String ResponseCode;
    private String ResponseDesc;
    /**
     * May be null until set. The getter returns this same list object, so a caller's changes to it
     * modify the bean's contents.
     */
    private List<StartpageInfoBean> startpageInfo;

    @Override
    public String toString() {
        // The list is printed through its own toString. For standard lists that shows each entry's
        // StartpageInfoBean.toString in brackets, and a null list prints as null.
        return "SplashBean{" +
                "ResponseCode='" + ResponseCode + '\'' +
                ", ResponseDesc='" + ResponseDesc + '\'' +
                ", startpageInfo=" + startpageInfo +
                '}';
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public void setResponseDesc(String ResponseDesc) {
        this.ResponseDesc = ResponseDesc;
    }

    public List<StartpageInfoBean> getStartpageInfo() {
        return startpageInfo;
    }

    /**
     * Stores the reference given, not a copy.
     */
    public void setStartpageInfo(List<StartpageInfoBean> startpageInfo) {
        this.startpageInfo = startpageInfo;
    }

    /**
     * Static nested, so entries are created without an enclosing SplashBean instance.
     */
    public static class StartpageInfoBean {

        private String startpageImgurl;
        private String startpageJumptype;
        private String startpageJumpurl;
        /**
         * Kept as a raw string. Interpreting it is left to callers.
         */
        private String startpageDisplaystate;

        @Override
        public String toString() {
            // Quotes each value in single quotes, so null fields appear as 'null'.
            return "StartpageInfoBean{" +
                    "startpageImgurl='" + startpageImgurl + '\'' +
                    ", startpageJumptype='" + startpageJumptype + '\'' +
                    ", startpageJumpurl='" + startpageJumpurl + '\'' +
                    ", startpageDisplaystate='" + startpageDisplaystate + '\'' +
                    '}';
        }

        public String getStartpageImgurl() {
            return startpageImgurl;
        }

        public void setStartpageImgurl(String startpageImgurl) {
            this.startpageImgurl = startpageImgurl;
        }

        public String getStartpageJumptype() {
            return startpageJumptype;
        }

        public void setStartpageJumptype(String startpageJumptype) {
            this.startpageJumptype = startpageJumptype;
        }

        public String getStartpageJumpurl() {
            return startpageJumpurl;
        }

        public void setStartpageJumpurl(String startpageJumpurl) {
            this.startpageJumpurl = startpageJumpurl;
        }

        public String getStartpageDisplaystate() {
            return startpageDisplaystate;
        }

        public void setStartpageDisplaystate(String startpageDisplaystate) {
            this.startpageDisplaystate = startpageDisplaystate;
        }
    }
}
