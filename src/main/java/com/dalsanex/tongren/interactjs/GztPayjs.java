/*
 * Bridges a web page to the Gpay payment plugin. The page's JavaScript calls doTrade, otherPay,
 * preferentialTrade or HtmlcallJava, and each builds an '&'-joined field string and passes it to a
 * new Gpay built on the context. The return* and payResult methods run the other way: Java code
 * calls them to push results into named JavaScript functions on the held WebView through
 * WebViewUtils. isNetwork lets the page ask about connectivity. Only the methods marked
 * @JavascriptInterface can be reached from the page.
 */
package com.dalsanex.tongren.interactjs;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnevo.android.Gpay;
import com.orhanobut.logger.Logger;
import com.dalsanex.ecash.utils.NetWorkUtils;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.utils.MakeOrderNum;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tsm.util.LogUtils;

public class GztPayjs {

    /**
     * Log tag for the Logger calls in preferentialTrade and the returnTradeResult overloads.
     */
    private String Tag="GztPayjs";

    /**
     * Cast to Activity each time a Gpay is built, so the page's payment calls need an Activity
     * here or the cast throws.
     */
    private Context context;

    /**
     * Target of every outbound result, whose page functions getPushMsg, payesult and payResult are
     * called by name.
     */
    private WebView webView;

    public GztPayjs(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }


    /**
     * The page calls this five-argument overload when it has no order number; it generates its
     * own, and the page can't pass one in.
     */
    @JavascriptInterface
    public void doTrade(String amount, String merchantN, String userId, String merchatPos, String merchantPhone) {
        // MakeOrderNum must give at least 28 characters here, because the next step keeps the last
        // 28 and a shorter value gives substring a negative start, which throws.
        String orderId= MakeOrderNum.makeOrderNum("gzt");
        // keep only the last 28 characters of the generated order number
        orderId=orderId.substring(orderId.length()-28,orderId.length());
        LogUtils.logi("recoderInterface::doTrade", "amount: " + amount + "  orderId: " + orderId+"merchantN: " + merchantN + "     userId: " + userId + "  merchatPos: " + merchatPos + "  merchantPhone: " + merchantPhone);
        Gpay pay = new Gpay((Activity) context);
        // Fields in fixed order: amount, orderId, merchantN, the constant 009000, userId, the
        // constant 0200, merchatPos, merchantPhone. For example, amount 5.00 and orderId ABC start
        // the string as 5.00&ABC&. An '&' inside any argument would shift every later field.
        String str = amount + "&" + orderId + "&" + merchantN + "&" + "009000" + "&" + userId + "&" + "0200" + "&"
                + merchatPos + "&" + merchantPhone;
        LogUtils.logi("GztInteractJs::doTrade", "str: " + str);
        pay.setValue(str);
    }

    /**
     * Uses the same eight leading fields as doTrade, with the order number from the page, then
     * adds poundage, preferential, realPay, activities and activitID, thirteen fields in all.
     * Unlike the six-argument doTrade, it does not store the order number in ConfigMsg.
     */
    @JavascriptInterface
    public void preferentialTrade(String amount, String orderId, String merchantN, String userId, String merchatPos, String merchantPhone,String poundage,String preferential, String realPay, String activities , String activitID ){
        Gpay pay = new Gpay((Activity) context);
        String str = amount + "&" + orderId + "&" + merchantN + "&" + "009000" + "&" + userId + "&" + "0200" + "&"
                + merchatPos + "&" + merchantPhone+ "&"+poundage+"&"+preferential+"&"+realPay+"&"+activities+"&"+activitID;
        Logger.t(Tag).i("preferentialTrade "+str);
        pay.setValue(str);
    }


    /**
     * The JavaScript bridge picks overloads by argument count, so a six-argument call from the
     * page lands here and a five-argument call lands in the generating version.
     */
    @JavascriptInterface
    public void doTrade(String amount, String merchantN, String userId, String merchatPos, String merchantPhone, String orderId) {
        LogUtils.logi("recoderInterface::doTrade", "amount: " + amount + "  orderId: " + orderId+"merchantN: " + merchantN + "     userId: " + userId + "  merchatPos: " + merchatPos + "  merchantPhone: " + merchantPhone+ "\norderId: " + orderId);
        //保存订单号
        ConfigMsg.getInstance().setOrdNumber(orderId);
        Gpay pay = new Gpay((Activity) context);
        // Builds the same string as otherPay; the only difference between the two is the ConfigMsg
        // save above.
        String str = amount + "&" + orderId + "&" + merchantN + "&" + "009000" + "&" + userId + "&" + "0200" + "&"
                + merchatPos + "&" + merchantPhone;
        LogUtils.logi("GztInteractJs::doTrade", "str: " + str);
        pay.setValue(str);

    }


    /**
     * Reads userId from SpUtils under the key userId instead of from the page, and an empty
     * default leaves the fifth field blank. merchantN fills both the third and the eighth field,
     * where the other builders put merchantPhone.
     */
    @JavascriptInterface
    public void HtmlcallJava(String amount, String orderId, String merchantN,String merchatPos){
        LogUtils.logi("GztInteractJs::HtmlcallJava", "HtmlcallJava  一码付调用支付插件: amount: " + amount + "\norderId: " + orderId + "\nmerchantN: " + merchantN + "\nmerchatPos" + merchatPos);
        Gpay pay=new Gpay((Activity) context);
        String userid=SpUtils.getInstance().getString(context, "userId", "");
        String str = amount + "&" + orderId + "&" + merchantN + "&" + "009000" + "&" + userid + "&" + "0200" + "&"
                + merchatPos + "&" + merchantN;
        LogUtils.logi("GztInteractJs::HtmlcallJava", "str: " + str);
        pay.setValue(str);
    }


    /**
     * 一码付回调方法
     * @param tradeResult
     * @param orderId
     */
    public void returnYMFTradeResult(String tradeResult, String orderId) {
        // Has no @JavascriptInterface, so only Java code reaches it; it hands tradeResult and
        // orderId, in that order, to the page's getPushMsg.
        LogUtils.logi("GztInteractJs::returnYMFTradeResult", "param1: " + tradeResult + "   param2: " + orderId);
        WebViewUtils.invokeParamTwoParms(webView, "getPushMsg", tradeResult, orderId);

    }

    /**
     *一个参数的回调方法
     * @param tradeResult
     */
    public void returnTradeResult(String tradeResult) {
        // Sends tradeResult as the single argument through invokeParamJson. The three- and
        // four-argument overloads use the matching invokeParam helpers and target the same
        // function name.
        LogUtils.logi("GztInteractJs::returnTradeResult", "tradeResult: " + tradeResult);
        Logger.t(Tag).i("payesult "+1+"个参数");
        WebViewUtils.invokeParamJson(webView, "payesult", tradeResult);

    }

    /**
     * 三个参数的回调结果
     *
     * @param tradeResult
     */
    public void returnTradeResult(String tradeResult, String rcode, String payType) {
        // The page's payesult is called with one, three or four arguments depending on the
        // overload, so that function has to accept each count.
        LogUtils.logi("GztInteractJs::return170TradeResult", "tradeResult: " + tradeResult + "\nrCode:" + rcode + "\npayType: " + payType);
        Logger.t(Tag).i("payesult "+3+"个参数");
        WebViewUtils.invokeParamThreeParms(webView, "payesult", tradeResult, rcode, payType);

    }


    /**
     * 四个参数的回调方法
     *
     * @param tradeResult
     * @param rcode
     * @param payType
     * @param msg
     */
    public void returnTradeResult(String tradeResult, String rcode, String payType, String msg) {
        LogUtils.logi("GztInteractJs::return170TradeResult", "tradeResult: " + tradeResult + "\nrCode:" + rcode + "\npayType: " + payType + "\nmsg: " + msg);
        Logger.t(Tag).i("payesult "+4+"个参数");
        // Targets payesult, which is a different page function from the one payResult calls.
        WebViewUtils.invokeParamFourParms(webView, "payesult", tradeResult, rcode, payType, msg);
    }





    /**
     * 是否有网
     *
     * @return 00 有网  01 无网
     */
    @JavascriptInterface
    public String isNetwork() {
        LogUtils.logi("NetWorkJs::isNetwork", "netState ");
        // Starts at 01, so any outcome other than a connected network reports 01; the logic
        // matches NetWorkJs.isNetwork.
        String netSate = "01";
        boolean haveNet = NetWorkUtils.isNetworkConnected(context);
        if (haveNet) {
            netSate = "00";
        }
        LogUtils.logi("NetWorkJs::isNetwork", "netState: " + netSate);
        return netSate;
    }


    /**
     * Builds the same eight-field string as the six-argument doTrade, but leaves the order number
     * in ConfigMsg unchanged.
     */
    @JavascriptInterface
    public void otherPay(String amount, String merchantN, String userId, String merchatPos, String merchantPhone, String orderId) {
        LogUtils.logi("recoderInterface::otherPay", "amount: " + amount + "  orderId: " + orderId+"merchantN: " + merchantN + "     userId: " + userId + "  merchatPos: " + merchatPos + "  merchantPhone: " + merchantPhone+ "\norderId: " + orderId);
        Gpay pay = new Gpay((Activity) context);
        String str = amount + "&" + orderId + "&" + merchantN + "&" + "009000" + "&" + userId + "&" + "0200" + "&"
                + merchatPos + "&" + merchantPhone;
        LogUtils.logi("GztInteractJs::doTrade", "str: " + str);
        pay.setValue(str);

    }

    /**
     * 四个参数的回调方法
     *
     * @param tradeResult
     * @param rcode
     * @param payType
     * @param msg
     */
    public void payResult(String tradeResult, String rcode, String payType, String msg) {
        LogUtils.logi("GztInteractJs::return170TradeResult", "tradeResult: " + tradeResult + "\nrCode:" + rcode + "\npayType: " + payType + "\nmsg: " + msg);
        // Calls the page's payResult, not payesult, with the four values in the same order as the
        // four-argument returnTradeResult.
        WebViewUtils.invokeParamFourParms(webView, "payResult", tradeResult, rcode, payType, msg);
    }


}
