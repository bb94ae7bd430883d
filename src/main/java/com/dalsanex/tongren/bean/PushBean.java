/*
 * Holds the extra data attached to a push message. type chooses how the message is handled, url
 * and urlType give a link, pushinfoId identifies the push, and open together with orderid names an
 * action to take. All fields are strings and stay null when the payload lacks them.
 */
package com.dalsanex.tongren.bean;

/**
 * 极光推送附加字段（EXTRA_EXTRA 的 JSON）
 * type："01" 云卡通知，"02" 语音播报，"03" 建议箱，"04" 交易消息；open："0" 充值、"1" 开卡（配合 orderid）
 */
public class PushBean {

    private String type;
    private String url;
    private String pushinfoId;
    private String urlType;
    private String open;
    private String orderid;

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

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
