package com.dalsanex.tongren.config;

/**
 * 服务地址
 */
public class UrlSum {

    /**
     * 一码付(早操码)商户服务
     */
    public static final String UCP_SERVICE = "https://pay.merchant.example/UCPService/";

    /**
     * 验证卖家：POST {"userid":...}，返回 VerifyYmfResult
     */
    public static final String VERIFYSELLER = UCP_SERVICE + "Seller/verifySeller";

    /**
     * 应用服务（首页 HomeFragmentTwo 的请求，JSON POST）
     */
    public static final String APP_SERVER = "https://www.cardservice.example:65067/appserver/";

    /**
     * 广告列表：{ostype, activityPos, activityAreaCode}，返回 AdvlistResponse
     */
    public static final String GET_ADV_LIST = APP_SERVER + "ActivitySub/list";

    /**
     * 首页应用分类：{ostype, areaCode, organCode}，返回 {subCode, datas:[HomeAppBean]}
     */
    public static final String GET_HOME_LIST = APP_SERVER + "appCategory/list";

    /**
     * 资讯列表：{ostype, cityCode, organCode, informationPos, pageNum, pageSize}，
     * 返回 {subCode, data:{informationList:[ConsultationBean]}}
     */
    public static final String GET_CONSULTATION_LIST = APP_SERVER + "information/list";

    /**
     * 广告点击上报：{activityId, organCode, username}
     */
    public static final String GET_ACTIVITY_CLICK = APP_SERVER + "activityClicks/add";

    /**
     * 资讯列表页（H5），带 organCode、cityCode 参数打开
     */
    public static final String GET_XX_LIST = "https://front.pay.example/gzt/index/information/list.html";
}
