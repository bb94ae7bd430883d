/*
 * Connects the vehicle page to the scanner and the Gpay plugin. getCodeInfo only signals the
 * handler with code 1009, which PhotoInterJs.startScan also sends, and getCodeInfoTwo builds an
 * eight-field '&' string for Gpay. Java code calls returnTradeResult to push a result to the
 * page's carTradeResult.
 */
package com.dalsanex.tongren.interactjs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnevo.android.Gpay;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tsm.util.LogUtils;

/**
 * 车管所的JS
 */

public class MotorCityJs {

    /**
     * Cast to Activity when Gpay is built in getCodeInfoTwo.
     */
    private Context context;
    private Handler handler;
    private WebView webView;

    public MotorCityJs(Context context, Handler handler, WebView webView) {
        this.context = context;
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public void getCodeInfo() {
        LogUtils.logi("MotorCityJs::getCodeInfo", "调用系统相机了");
        handler.obtainMessage(1009).sendToTarget();

    }


    @JavascriptInterface
    public void getCodeInfoTwo(String amount, String orderid, String cardid, String tradeinfo) {
        LogUtils.logi("MotorCityJs::getCodeInfo", "开始调用支付插件\namount:  " + amount + "\norderId: " + orderid + "\nmerchantN: " + cardid + "\nmerchatPos:" + tradeinfo);
        Gpay pay = new Gpay((Activity) context);
        // The value from getUserId_2 goes into the fifth field, the slot GztPayjs fills with
        // userId, and cardid fills both the third and the eighth field.
        String cardPassword = ContextUtil.getInstance().getUserId_2();
        String merchantphone = cardid;
        String str = amount + "&" + orderid + "&" + cardid + "&" + "009000" + "&" + cardPassword + "&" + "0200" + "&"
                + tradeinfo + "&" + merchantphone;
        LogUtils.logi("MotorCityJs::getCodeInfoTwo", "strResult: " + str);
        // The value setValue returns is only logged and never passed back to the page.
        String tradeResut = pay.setValue(str);
        LogUtils.logi("MotorCityJs::getCodeInfoTwo", "tradeResut: " + tradeResut);
    }

    public void returnTradeResult(String rCode, String result) {
        LogUtils.logi("MotorCityJs::returnTradeResult", "rCode: " + rCode + "\nresult: " + result);
        // Keeps rCode first and result second when calling carTradeResult.
        WebViewUtils.invokeParamTwoParms(webView, "carTradeResult", rCode, result);
        LogUtils.logi("TAG", "result" + result);
    }


}
