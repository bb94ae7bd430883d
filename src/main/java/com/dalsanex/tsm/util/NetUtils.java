/*
 * Sends HTTP requests through OkGo and reports the results to the caller's Handler as Message
 * objects. The POST methods put the response body, or a fixed error text, into obj, with what set
 * to MsgIntent.POSTSUCCESS or POSTFAIL. The Handler must therefore switch on those codes. Each
 * call returns at once, and the callbacks arrive later.
 */
package com.dalsanex.tsm.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class NetUtils {
    /**
     * OkGo decodes the response into a Bitmap before onSuccess runs.
     */
    public static void getBitmap(String url, final Handler handler) {
        OkGo.<Bitmap>get(url)
                .execute(new BitmapCallback() {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {

                        Bitmap body = response.body();
                        body.getByteCount();
                    }
                });

    }


    /**
     * Sends content as a JSON request body.
     */
    public static void postStr(String url, String content, final Handler handler) {
        OkGo.<String>post(url)
                .upJson(content)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // If onSuccess runs with a response that is not successful, no message is
                        // sent, so the Handler hears nothing for that request.
                        if (response.isSuccessful()) {
                            String responsestr = response.body();
                            LogUtils.logi("NetUtils::post:onSuccess", responsestr);
                            // obtainMessage sets what and obj, and sendToTarget queues the message
                            // on the Handler's thread.
                            handler.obtainMessage(MsgIntent.POSTSUCCESS, responsestr).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On error the message carries a fixed text rather than the response body.
                        super.onError(response);
                        LogUtils.logi("NetUtils::post::onError", "网络请求出错了！");
                        handler.obtainMessage(MsgIntent.POSTFAIL, "网络请求出错！").sendToTarget();
                    }
                });
    }

    /**
     * Sends a multipart form with the fields userId and sign instead of a JSON body; the responses
     * are handled the same way as in the JSON variant.
     */
    public static void postStr(String url, String userName, String psw, final Handler handler) {
        OkGo.<String>post(url)
                .isMultipart(true)
                .params("userId", userName)
                .params("sign", psw)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            String responsestr = response.body();
                            LogUtils.logi("NetUtils::post:onSuccess", responsestr);
                            handler.obtainMessage(MsgIntent.POSTSUCCESS, responsestr).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.logi("NetUtils::post::onError", "网络请求出错了！");
                        handler.obtainMessage(MsgIntent.POSTFAIL, "网络请求出错！").sendToTarget();
                    }
                });
    }
}
