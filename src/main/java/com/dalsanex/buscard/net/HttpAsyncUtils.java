/*
 * Sends POST requests through one shared asynchronous client whose timeout is set to 30 seconds
 * once, when the class loads. postJson passes the body, content type and handler through
 * unchanged, and the response arrives in the handler, not as a return value.
 */
package com.dalsanex.buscard.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;

/**
 * 异步http请求
 */
public class HttpAsyncUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(30 * 1000);
    }

    public static void postJson(Context context, String url, StringEntity entity, String contentType,
                                ResponseHandlerInterface responseHandler) {
        client.post(context, url, entity, contentType, responseHandler);
    }
}
