/*
 * Sends the H5 JSON to the JZLC endpoint on a background thread and posts the reply to the given
 * Handler.
 */
package com.dalsanex.tongren.utils;

import android.os.Handler;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.SumaConstants;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;

/**
 * 金融理财(JZLC)数据请求：把 H5 传来的 JSON 转发给应用服务，结果以 100010 发回页面
 */
public class JZLCUtils {

    public static final String JZLC_URL = SumaConstants.URL + "/jzlc";

    public static void startRequestJZLC(final String gztDatas, final Handler handler) {
        // A new thread per call, so concurrent requests run in parallel and their replies may
        // arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsPostHandler httpsPost = new HttpsPostHandler(ContextUtil.getContext());
                String result = httpsPost.HttpPost(gztDatas, JZLC_URL);
                LogUtils.logi("JZLCUtils::startRequestJZLC", "result: " + result);
                // The message's obj is the raw reply, and it is handled on the Handler's own
                // thread.
                handler.obtainMessage(100010, result).sendToTarget();
            }
        }).start();
    }
}
