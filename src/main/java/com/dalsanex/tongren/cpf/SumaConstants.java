/*
 * Server endpoints and fixed values. Because they are declared in an interface, every field is
 * implicitly public static final. Most endpoints are built by appending a path to URL, SKD_SERVERS
 * or GZT_URL, so changing one base string moves all of its paths together.
 */
package com.dalsanex.tongren.cpf;

/**
 * 常量定义
 *
 */
public interface SumaConstants {
    /**
     * A boxed Boolean constant, so reading it in a condition unboxes it.
     */
    Boolean flag_DEBUG = false;
    String DEBUG_FILTER = "SumaLog";

    /**
     * Base for the app server paths below. PASS_THROUGH_URL is the one that PassThrough posts to.
     */
    String URL = "https://www.cardservice.example:65067/appserver";
    String LOGIN_URL = URL + "/user/login";//登录
    String REGISTER_URL = URL + "/user/register";//注册,密码找回
    String SMS_URL = URL + "/user/sms";//短信获取
    String CODE_CHECK = URL + "/sms/codeCheck";//校验短信验证码
    String CHANGELPWD_URL = URL + "/user/change_pin";//修改密码
    String UPDATE_URL = URL + "/user/se_active";//应用状态更新
    String GET_USER_INFO = URL + "/user/detail";
    String UP_USER_INFO = URL + "/user/update";//用户信息
    String APPINSTALL_URL = URL + "/appInstallNotice";//应用安装情况上报
    String PASS_THROUGH_URL = URL + "/user/pass_through";//应用透传接口
    String RESTORE_URL = URL + "/user/restore_pin";
    String APPOPEN_URL = URL + "/appLog";//应用打开日志记录

    /**
     * A full address not built from URL, so it does not follow changes to that base.
     */
    String APPLISTMENU_URL = "http://203.0.113.10:7071/appserver/user/get_applist";//应用列表
    String WEATHER_URL = "https://api.map.baidu.com/telematics/v3/weather";//天气信息

    String TOKEN_YZ = URL + "/checkToken";//校验token
    String USERVERIFY = URL + "/user/userverify";//用户身份ID登录

    String GET_ADV_LIST = URL + "/ActivitySub/list";//首页角标内容显示

    /**
     * Each GYCCB_CMCC entry holds a full address of its own. GYCCB_CMCC_SuperTransUrl_2 has the
     * same value as GYCCB_CMCC_Server_Load_Url.
     */
    String GYCCB_CMCC_ServerMainUrl = "http://203.0.113.20:8090/SumaProxy/MsgProxyAction";//银行卡解绑定
    String GYCCB_CMCC_PMPayment = "http://203.0.113.20:8090/SumaProxy/PMPayment";//绑定
    String GYCCB_CMCC_SourceProxy = "http://203.0.113.20:8090/SumaProxy/SourceProxy";//申请发送
    String GYCCB_CMCC_CP = "http://203.0.113.20:8090/SumaProxy/CPService";
    String GYCCB_CMCC_Server_Load_Url = "http://203.0.113.20:8090/SumaProxy/QuickPayProxy";//银行卡绑定
    String GYCCB_CMCC_SuperTransUrl = "http://203.0.113.20:8090/SumaProxy/SuperATMAction";
    String GYCCB_CMCC_SuperTransUrl_1 = "http://203.0.113.20:8090/SumaProxy/SuperATMAction1";
    String GYCCB_CMCC_SuperTransUrl_2 = "http://203.0.113.20:8090/SumaProxy/QuickPayProxy";

    /**
     * Ends in a slash, so the paths appended below start without one.
     */
    String SKD_SERVERS = "https://trade.cardservice.example:13578/sdkservice/";

    /**
     * These hold the same values that TerminalDataMgr uses for its defaults, but the two are not
     * linked, so changing one leaves the other as it is.
     */
    String Channel = "01";    // 渠道号
    String CardID = "0000000000000000";
    String CardType = "01";

    String bankList = SKD_SERVERS + "WebService/queryBankCard";//查询用户绑定的银行卡列表
    String sendMsg = SKD_SERVERS + "WebService/openQuickPayFirst";    // 发送短信
    String validation = SKD_SERVERS + "WebService/openQuickPaySecond";    // 验证
    String unBindBankCard = SKD_SERVERS + "WebService/unBindBankCard";  //解绑银行卡

    //人脸识别
    String Inquire = "http://203.0.113.30:8080/VSService/Interface/Inquire";
    /**
     * A full address beside Inquire, not built from a shared base.
     */
    String pcUrl = "http://203.0.113.30:8080/VSService/Interface/UpLoadPic";

    //拓展
    String GZT_URL = "http://trade.cardservice.example:13520/prinenoForGzt/business/mosp/";
    /**
     * GZT_URL ends in a slash, so these paths are appended without a leading one.
     */
    String M_TRADE_URL = GZT_URL + "tradeRecord/queryTradeRecordBySellerForApp.do";//电信渠道商户公交交易查询接口
    String TRADE_URL = GZT_URL + "tradeRecord/queryTradeRecordForApp.do";//用户的公交交易查询
    String DAY_INCOME_URL = GZT_URL + "tradeRecord/tradeRecordReport.do";//今日公交收益


    /**
     * A standalone address, not built from any base above.
     */
    String GET_SCORE = "http://203.0.113.40:14370/gztActivity/integralUserWebService/getIntegral";//获取积分数据

}
