/*
 * Reads strings from the app's private SharedPreferences through a lazily created, synchronized
 * singleton. The three-argument getString uses FILE_NAME and forwards to the four-argument one,
 * which returns defValue when the key is absent.
 */
package com.android.xsjshopping.util;

import android.content.Context;

/**
 * 读取 SharedPreferences 中的字符串，默认文件 "UserInfo"
 */
public class AppSpUtils {

    public static final String FILE_NAME = "UserInfo";

    private static AppSpUtils appSpUtils;

    public static synchronized AppSpUtils getInstance() {
        if (appSpUtils == null) {
            appSpUtils = new AppSpUtils();
        }
        return appSpUtils;
    }

    public String getString(Context context, String key, String defValue) {
        return getString(context, FILE_NAME, key, defValue);
    }

    public String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
