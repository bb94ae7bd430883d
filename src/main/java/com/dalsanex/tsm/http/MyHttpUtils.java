/*
 * Sends GET requests and JSON-body POST requests through OkGo and hands each result to a
 * HttpInterface: the response body string on success, the exception's text on failure. Every
 * request is tagged with the caller's Context, so cancelHttp with that same Context cancels all of
 * that caller's outstanding requests, for example when a screen closes.
 */
package com.dalsanex.tsm.http;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Http客户端
 */
public class MyHttpUtils {
    /**
     * The callbacks run later, after this method has returned, so the caller learns the outcome
     * only through httpInterface.
     */
    public static void getString(String url, Context context, final HttpInterface httpInterface) {
        OkGo.<String>get(url)
                .tag(context)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        httpInterface.onSuccess(result);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Throwable exception = response.getException();
                        httpInterface.onError(exception.toString());
                    }
                });
    }

    public static void postString(Context context, String url, String jsonString, final HttpInterface httpInterface) {
        OkGo.<String>post(url)
                .tag(context)
                .upJson(jsonString)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        httpInterface.onSuccess(result);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Throwable exception = response.getException();
                        httpInterface.onError(exception.toString());
                    }
                });

    }
    public static void cancelHttp(Context context) {
        OkGo.getInstance().cancelTag(context);  // 取消了上下文相同的请求
    }
}
