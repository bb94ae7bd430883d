/*
 * Entry point through which the host app pushes configuration into the static fields of Comms,
 * Constants and GZTAlipay. The instance holds no state of its own, so every setter affects the
 * whole process, and the last call wins.
 */
package com.melnevo.android.utils;

import com.melnevo.android.paytype.GZTAlipay;

public class ConfigureUrl {
    private static ConfigureUrl config;

    /**
     * Lazily creates the shared instance; since it carries no fields, which instance a caller gets
     * makes no difference.
     */
    public static ConfigureUrl getConfig() {
        if (config == null) {
            config = new ConfigureUrl();
        }
        return config;
    }

    /**
     * 配置参数
     *
     * @param prinenoForGztUrl prinenoForGztUrl路径
     * @param sdkServiceUrl   sdkServiceUrl路径
     * @param frontServiceUrl frontServiceUrl路径
     * @param jinzhuNotifyUrl jinzhuNotifyUrl路径
     * @param orderUrl        orderUrl路径
     * @param wxPushUrl       wxPushUrl路径
     * @param aliPushUrl      aliPushUrl路径
     * @param bestPushUrl     翼支付
     * @param oldPushUrl      中金路径
     * @param organCode       组织机构代码
     * @param isLog           是否打印日志
     * @param useYhj          是否使用优惠券
     * @param isShowCardList  是否展示全部已绑定卡
     * @param zjCardList      中金全部已绑定卡
     * @param zlCardList      中联全部已绑定卡
     */
    public void setConfigureUrl(String prinenoForGztUrl, String sdkServiceUrl, String frontServiceUrl, String jinzhuNotifyUrl, String orderUrl, String wxPushUrl, String aliPushUrl, String bestPushUrl, String oldPushUrl, String organCode, boolean isLog, boolean useYhj, boolean isShowCardList, String zjCardList, String zlCardList) {
        // Values are stored as given. sdkServiceUrl, frontServiceUrl and jinzhuNotifyUrl are
        // joined directly with relative paths, so they need a trailing slash, whereas the paths
        // added to prinenoForGztUrl begin with '/'.
        Comms.mospUrl = prinenoForGztUrl;
        Comms.URL = sdkServiceUrl;
        Comms.REFUND_URL = frontServiceUrl;
        Comms.coupURl = jinzhuNotifyUrl;
        Comms.budgetOder = orderUrl;
        Comms.NEW_WX_PUSH = wxPushUrl;
        Comms.NEW_ZFP_PUSH = aliPushUrl;
        Comms.NEW_YZF_PUSH = bestPushUrl;
        Comms.noteUrl = oldPushUrl;
        Comms.organCode = organCode;
        Comms.flag = isLog;
        Comms.isUseYhj = useYhj;
        Comms.isShowAllCard = isShowCardList;
        Comms.ZJ_ALL_CARD = zjCardList;
        Comms.ZL_ALL_CARD = zlCardList;
        // Must run after the bases above are assigned, because it reads them to rebuild every
        // derived endpoint.
        Comms.setUrl();
    }

    /**
     * 设置微信参数
     *
     * @param wxAppid     微信AppID
     * @param wxPartnerid 微信PartnerId
     */
    public void setWXPayParameter(String wxAppid, String wxPartnerid) {
        // Written into Constants for the WeChat payment flow to read.
        Constants.APP_ID = wxAppid;
        Constants.PARTNER_ID = wxPartnerid;
    }

    /**
     * 设置支付机构参数
     *
     * @param sellerNum 商家号
     * @param partnerid partnerid
     */
    public void setAliPayParameter(String sellerNum, String partnerid) {
        // Note the swapped order: the first parameter, sellerNum, goes to SELLER and the second to
        // PARTNER.
        GZTAlipay.PARTNER = partnerid;
        GZTAlipay.SELLER = sellerNum;
    }
}
