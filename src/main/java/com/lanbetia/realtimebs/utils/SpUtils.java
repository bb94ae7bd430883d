/*
 * Forwards string reads and writes to the app's shared-preferences helper. This lazily created
 * singleton holds no state of its own, so every call reaches the same delegate instance.
 */
package com.lanbetia.realtimebs.utils;

import android.content.Context;

/**
 * SharedPreferences 工具，交给 App 的 com.dalsanex.tongren.utils.SpUtils（同一文件）
 */
public class SpUtils {

    private static SpUtils instance;

    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    public void save(Context context, String key, String value) {
        com.dalsanex.tongren.utils.SpUtils.getInstance().save(context, key, value);
    }

    public String getString(Context context, String key, String defaultValue) {
        return com.dalsanex.tongren.utils.SpUtils.getInstance().getString(context, key, defaultValue);
    }
}
