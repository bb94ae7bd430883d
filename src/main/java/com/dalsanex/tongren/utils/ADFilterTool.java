/*
 * A null URL is never blocked, and the match is a case-sensitive substring test on the URL exactly
 * as passed, with no lowercasing.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;

/**
 * WebView 广告拦截：请求地址含名单中的任一片段即拦截
 */
public class ADFilterTool {

    /**
     * 拦截名单（地址片段，小写）
     */
    public static final String[] AD_URLS = {};

    public static boolean hasAd(Context context, String url) {
        if (url == null) {
            return false;
        }
        for (String adUrl : AD_URLS) {
            if (url.contains(adUrl)) {
                return true;
            }
        }
        return false;
    }
}
