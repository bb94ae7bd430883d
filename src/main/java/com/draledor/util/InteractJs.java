/*
 * Exposes saveOrderInfo to a WebView's JavaScript. It stores the order number and amount in
 * Config, then sends message 2007 to the handler passed to the most recent constructor.
 */
package com.draledor.util;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.draledor.config.Config;
import com.dalsanex.tsm.util.LogUtils;

public class InteractJs {

    /**
     * Static, so each new instance replaces the handler that every call uses.
     */
    private static Handler handler;

    public InteractJs(Handler handler) {
        InteractJs.handler = handler;

    }
    /**
     * 保存订单信息
     * @param payOrderNum
     * @param payMoney
     */
    @JavascriptInterface
    public static void saveOrderInfo(String payOrderNum, String payMoney){
        LogUtils.logi("InteractJs::saveOrderInfo", "payOrderNum: "+payOrderNum+"\npayMoney: "+payMoney);
        Config.getInstance().setPayOrderNum(payOrderNum);
        Config.getInstance().setPayMoney(payMoney);
        handler.obtainMessage(2007).sendToTarget();
    }
}
