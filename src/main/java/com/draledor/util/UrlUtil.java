/*
 * Holds service endpoint strings: some are full addresses, and others are relative paths that
 * callers must prefix with a host. The values that depend on Config.baseUrl or the current user id
 * are computed once, when the class is initialized.
 */
package com.draledor.util;

import com.draledor.config.Config;
import com.dalsanex.buscard.utlis.ContextUtil;

public class UrlUtil {

    public static final String base = "";
    public static final String base_zk = "http://www.transit-pay.example:65011/";
    public static final String base_yk_fiq = "http://www.transit-pay.example:65011/";
    public static final String base4 = "https://www.transit-pay.example:65067/";
    public static final String CERTIFICATE = base_zk + "CloudCard/zhengka/view/index.html?platform=own";
    /**
     * VERIFYID, like BILL, carries no host and is only a relative path.
     */
    public static final String VERIFYID = "GZT_h5/gzt/index/realNameAuthentication.html?platform=own";
    public static final String CLOUD_MSG = base4 + "appserver/userCloudCard/get";
    public static final String GETVERIFYIDCARDSTATE = base4 + "Authentication/identification/getCreditStatus";
    public static final String BILL = "CloudCard/cloudCardAccount.html?platform=android";
    /**
     * Read from Config.baseUrl at class initialization. GET_SUPPORT_DEVICE_INFO is built from it
     * at that same moment, so assigning url later does not change that constant.
     */
    public static String url=Config.baseUrl;
    public static String oneUrl="/webService/";

    public static final String TRADE_RECODER = "/app/recent";
    /**
     * The user id is appended only once, when the class is initialized, so a user who logs in
     * later still gets the id read at that time.
     */
    public static final String YUNKA_FIQ = "https://front.transit-pay.example/gzt/index/productDetail."
            + "html?questTypeId=35471ce7315d41a68c4045559dbb7ada&" +
            "questTypeName=解答&channel=zunyi&userid=" + ContextUtil.getUserId_2();

    public static final String GET_SUPPORT_DEVICE_INFO = url + "/HCECloudService/DeviceInfo/getDevices";
}
