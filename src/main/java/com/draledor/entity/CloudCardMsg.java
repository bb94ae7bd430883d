/*
 * Holds a response made of a code, a description and a list of card entries, each a nested
 * InfoListEntity carrying id, product, issuer, link, image, area, config, holder and state values.
 * Every member is a plain field behind a getter and setter pair, with no checks, copies or derived
 * values, so whatever a caller sets is exactly what a later getter returns.
 */
package com.draledor.entity;

import java.util.List;

public class CloudCardMsg {
    private String ResponseCode;
    private String ResponseDesc;

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String responseCode) {
        // Works without this. because the parameter is lower-case responseCode and the field
        // upper-case ResponseCode; renaming either to match the other would make the assignment
        // set the parameter to itself and leave the field unchanged.
        ResponseCode = responseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        ResponseDesc = responseDesc;
    }



    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this message's entries.
     */
    public List<InfoListEntity> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InfoListEntity> infoList) {
        this.infoList = infoList;
    }

    /**
     * Starts as null, so a message built without setInfoList gives getInfoList() null rather than
     * an empty list; callers iterating it must check first.
     */
    private List<InfoListEntity> infoList;

    /**
     * Static nested class, so entries can be created as new CloudCardMsg.InfoListEntity() without
     * any outer CloudCardMsg instance.
     */
    public static class InfoListEntity {
        /**
         * 云上卡Id
         */
        private String cloudcardId;
        /**
         * 云上卡产品编号
         */
        private int cloudcardType;
        /**
         * 云上卡产品名称
         */
        private String cloudcardTypename;
        /**
         * 开卡机构号
         */
        private String cloudcardCode;
        /**
         * 会员中心跳转地址
         */
        private String cloudcardJumpurl;
        /**
         * 签到成功后推跳转地址
         */
        private String cloudcardServerurl;
        /**
         * 云上卡图片
         */
        private String cloudcardImgurl;
        /**
         * 开卡城市区域码</br> |省、直辖市代码：两位<br/>
         * |地级市、地区、州代码：两位<br/>
         * |县级市、县代码：两位<br/>
         */
        private String cloudcardAreacode;
        /**
         * 云上卡配置 ["01", "02", "03", "04", "05",
         * "06",,"07"]//01-系统卡、02-二维码卡、03-被扫卡、04-实体卡、05-金融IC卡、06-贴纸卡、07-蓝牙打印
         *
         */
        private String cloudcardConfig;
        /**
         * 持卡人用户号码
         */
        private String username;
        /**
         * 开卡状态
         */
        private int cloudcardState = 1;
        /**
         * 0-不做区域限制，1-做区域限制
         */
        private int cloudcardAreatype;

        public String getCloudcardId() {
            return cloudcardId;
        }

        public void setCloudcardId(String cloudcardId) {
            this.cloudcardId = cloudcardId;
        }

        public int getCloudcardType() {
            return cloudcardType;
        }

        public void setCloudcardType(int cloudcardType) {
            this.cloudcardType = cloudcardType;
        }

        public String getCloudcardTypename() {
            return cloudcardTypename;
        }

        public void setCloudcardTypename(String cloudcardTypename) {
            this.cloudcardTypename = cloudcardTypename;
        }

        public String getCloudcardCode() {
            return cloudcardCode;
        }

        public void setCloudcardCode(String cloudcardCode) {
            this.cloudcardCode = cloudcardCode;
        }

        public String getCloudcardJumpurl() {
            return cloudcardJumpurl;
        }

        public void setCloudcardJumpurl(String cloudcardJumpurl) {
            this.cloudcardJumpurl = cloudcardJumpurl;
        }

        public String getCloudcardServerurl() {
            return cloudcardServerurl;
        }

        public void setCloudcardServerurl(String cloudcardServerurl) {
            this.cloudcardServerurl = cloudcardServerurl;
        }

        public String getCloudcardImgurl() {
            return cloudcardImgurl;
        }

        public void setCloudcardImgurl(String cloudcardImgurl) {
            this.cloudcardImgurl = cloudcardImgurl;
        }

        /**
         * Kept as a String, so leading zeros in a two-digit code such as "01" survive, which an
         * int field would drop.
         */
        public String getCloudcardAreacode() {
            return cloudcardAreacode;
        }

        public void setCloudcardAreacode(String cloudcardAreacode) {
            this.cloudcardAreacode = cloudcardAreacode;
        }

        /**
         * Config is one String, not a list, so any codes it carries stay in whatever text form the
         * caller set; no splitting or validation happens here.
         */
        public String getCloudcardConfig() {
            return cloudcardConfig;
        }

        public void setCloudcardConfig(String cloudcardConfig) {
            this.cloudcardConfig = cloudcardConfig;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * A new entry reports state 1 even if setCloudcardState is never called, because the field
         * is initialised to 1; the other int fields, cloudcardType and cloudcardAreatype, start at
         * 0.
         */
        public int getCloudcardState() {
            return cloudcardState;
        }

        public void setCloudcardState(int cloudcardState) {
            this.cloudcardState = cloudcardState;
        }

        public int getCloudcardAreatype() {
            return cloudcardAreatype;
        }

        public void setCloudcardAreatype(int cloudcardAreatype) {
            this.cloudcardAreatype = cloudcardAreatype;
        }
    }
}
