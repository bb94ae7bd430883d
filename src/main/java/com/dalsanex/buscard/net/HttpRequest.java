/*
 * Delegates to the payment helper's httpSends and returns its result string unchanged, including
 * its error strings.
 */
package com.dalsanex.buscard.net;

import android.content.Context;

/**
 * 联网请求：以POST方式发送JSON，返回结果或"error_connection"/"out_time"/"error_io"
 * (与支付插件的HttpRequest相同，直接使用)
 */
public class HttpRequest {

    public static String httpSends(String url, String json, Context context) {
        return com.melnevo.android.utils.HttpRequest.httpSends(url, json, context);
    }
}
