/*
 * Lets the page start inquiries that run PassThrough requests on new threads; each thread then
 * hands its result to the supplied Handler, and the message code ties a request to its reply.
 * getCPF and queryGztInfo both answer with code 1008, carrying either the result object or
 * PassThrough's error string, so whatever handles 1008 must check the object's type.
 * getBankCardNumber counts apps and answers with code 1020. Java code later pushes data back
 * through returnGGJResult, renturnJZLCData and returnBankCardNumber into page functions.
 */
package com.dalsanex.tongren.interactjs;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.ecash.utils.WebViewUtil;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.cpf.PassThrough;
import com.dalsanex.tongren.utils.JZLCUtils;
import com.dalsanex.tongren.utils.TransUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tsm.object.RootFundInquiry;
import com.dalsanex.tsm.object.SEAppInfo;
import com.dalsanex.tsm.util.LogUtils;

import java.util.HashMap;

public class InquiryJs {

    private WebView webView;
    private Context context;
    HashMap<String,String> map;
    private Handler handler;
    /**
     * Created once in the constructor and shared by every worker thread; getErrString is read
     * after each call to describe a failure.
     */
    private PassThrough pt;
    /**
     * Written by getCPF's worker thread; queryGztInfo uses a local variable of the same name
     * instead.
     */
    private RootFundInquiry rf;

    public InquiryJs(WebView webView, Context context, Handler handler) {
        this.context = context;
        this.pt = new PassThrough(context);
        this.webView = webView;
        this.handler = handler;
    }


    /**
     * Action code 06, with the user id from ContextUtil first, param third, psw last and the three
     * middle arguments empty.
     */
    @JavascriptInterface
    public void getCPF(final String param, final String psw) throws InterruptedException {
        LogUtils.logi("InquiryJs::getEnData", "身份证号: " + param);
        new Thread() {
            @Override
            public void run() {
                super.run();
                rf = (RootFundInquiry) pt.PassThroughStart(ContextUtil.getUserId_2(), "06", param, "", "", "", psw);
                LogUtils.logi("InquiryJs::getEnData", "EnData: " + TransUtils.transToJsonStr(rf));
                LogUtils.logi("InquiryJs::getEnData", "错误信息: " + pt.getErrString());
                // A null result sends the error string instead, so message 1008 always carries an
                // obj, of one of two types. Nothing here catches exceptions, so a throw from
                // PassThroughStart or from the cast ends the thread without any 1008 message.
                if (rf == null) {
                    handler.obtainMessage(1008, pt.getErrString()).sendToTarget();
                } else {
                    handler.obtainMessage(1008, rf).sendToTarget();
                }

            }
        }.start();
    }

    /**
     * Passes all seven page arguments straight to PassThroughStart, so the page chooses the action
     * through ActionType.
     */
    @JavascriptInterface
    public void queryGztInfo(final String UserName, final String ActionType, final String PAN1, final String MerchantID, final String Merchant, final String TransAmount, final String CategoryId) throws InterruptedException {
        LogUtils.logi("InquiryJs::queryGztInfo", "queryGztInfo");
        new Thread() {
            @Override
            public void run() {
                super.run();
                Object rf = null;
                try {
                    rf = pt.PassThroughStart(UserName, ActionType, PAN1, MerchantID, Merchant, TransAmount, CategoryId);
                    LogUtils.logi("InquiryJs::getEnData", "EnData: " + TransUtils.transToJsonStr(rf));
                    LogUtils.logi("InquiryJs::getEnData", "错误信息: " + pt.getErrString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because this runs in finally, a 1008 message goes out even when
                    // PassThroughStart throws; in that case rf stays null and the error string is
                    // sent.
                    if (rf == null) {
                        handler.obtainMessage(1008, pt.getErrString()).sendToTarget();
                    } else {
                        handler.obtainMessage(1008, rf).sendToTarget();
                    }

                }
            }
        }.start();
    }

    public void returnGGJResult(String result) {
        LogUtils.logi("InquiryJs::returnGGJResult", "result: " + result);
        // Hands the result to the page's showData function.
        WebViewUtils.invokeParamJson(webView, "showData", result);

    }

    @JavascriptInterface
    public void getJZLCData(String gztDatas) {
        // Delegates to JZLCUtils together with the handler, and returns nothing to the page
        // directly.
        JZLCUtils.startRequestJZLC(gztDatas, handler);

    }


    public void renturnJZLCData(String data) {
        LogUtils.logi("InquiryJs::renturnJZLCData", "jzliResult: " + data);
        // Pushes the data to the page's JZLCcallback function.
        WebViewUtils.invokeParamJson(webView, "JZLCcallback", data);

    }

    @JavascriptInterface
    public void getBankCardNumber() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Action 00 with last argument 00. A null result sends no message, so neither
                // ConfigMsg nor the handler hears of the attempt.
                SEAppInfo seAppInfo = (SEAppInfo) pt.PassThroughStart(ContextUtil.getUserId_2(), "00", "", "", "", "", "00");
                if (seAppInfo != null) {
                    int number = seAppInfo.getAppAndSeApps().size();
                    LogUtils.logi("InquiryJs::getBankCardNumber", "number: " + number);
                    // The count is stored as a string, so 3 apps become "3", while the 1020
                    // message carries the boxed int.
                    ConfigMsg.getInstance().setBankCardNumber("" + number);
                    handler.obtainMessage(1020, number).sendToTarget();
                }

            }
        }).start();

    }

    public void returnBankCardNumber(String number) {
        // Uses WebViewUtil from the ecash package, not WebViewUtils, to call the page's
        // bankCardNumber.
        WebViewUtil.invokeParamStr(webView, "bankCardNumber", number);
        LogUtils.logi("InquiryJs::returnBankCardNumber", "number: " + number);
    }

}
