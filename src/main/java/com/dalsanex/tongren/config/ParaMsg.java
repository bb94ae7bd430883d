/*
 * Keeps one set of share parameters (title, description, link and icon link) in an instance that
 * is created lazily. One screen can set them and another read them later without passing them
 * along. Fields start as null and keep their last values until they are overwritten.
 */
package com.dalsanex.tongren.config;

/**
 * 统一分享参数：ShareInterJs.getShareParam 写入，ShareActivity 读取
 */
public class ParaMsg {

    private static ParaMsg instance;

    private String unifiedShareTitle;
    private String unifiedShareDescription;
    private String unifiedShareUrl;
    private String unifiedShareIconUrl;

    /**
     * synchronized so that concurrent first calls yield a single instance; the setters and getters
     * take no lock.
     */
    public static synchronized ParaMsg getInstance() {
        if (instance == null) {
            instance = new ParaMsg();
        }
        return instance;
    }

    public String getUnifiedShareTitle() {
        return unifiedShareTitle;
    }

    public void setUnifiedShareTitle(String unifiedShareTitle) {
        this.unifiedShareTitle = unifiedShareTitle;
    }

    public String getUnifiedShareDescription() {
        return unifiedShareDescription;
    }

    public void setUnifiedShareDescription(String unifiedShareDescription) {
        this.unifiedShareDescription = unifiedShareDescription;
    }

    public String getUnifiedShareUrl() {
        return unifiedShareUrl;
    }

    public void setUnifiedShareUrl(String unifiedShareUrl) {
        this.unifiedShareUrl = unifiedShareUrl;
    }

    public String getUnifiedShareIconUrl() {
        return unifiedShareIconUrl;
    }

    public void setUnifiedShareIconUrl(String unifiedShareIconUrl) {
        this.unifiedShareIconUrl = unifiedShareIconUrl;
    }
}
