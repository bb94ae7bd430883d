/*
 * Thin wrapper over AppSpUtils: a lazily created singleton whose methods forward every call
 * unchanged, so both classes read and write the same preferences.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;

import com.dalsanex.buscard.utlis.AppSpUtils;

/**
 * SharedPreferences 工具，默认文件 "UserInfo"（与 ContextUtil.getUserId_2 读的同一文件）
 * 读写交给 AppSpUtils
 */
public final class SpUtils {

    private static SpUtils INSTANCE;

    /**
     * synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized SpUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpUtils();
        }
        return INSTANCE;
    }

    /**
     * Forwards to AppSpUtils; no Context is needed for this one.
     */
    public void setUserid(String userid) {
        AppSpUtils.getInstance().setUserid(userid);
    }

    /**
     * 保存 String、Integer 或 Boolean
     */
    public void save(Context context, String key, Object object) {
        AppSpUtils.getInstance().save(context, key, object);
    }

    /**
     * Writes to the named file instead of the default one.
     */
    public void save(Context context, String filename, String key, Object object) {
        AppSpUtils.getInstance().save(context, filename, key, object);
    }

    /**
     * The getters have no filename argument and forward to AppSpUtils as they are.
     */
    public String getString(Context context, String key, String defaultValue) {
        return AppSpUtils.getInstance().getString(context, key, defaultValue);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return AppSpUtils.getInstance().getInt(context, key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return AppSpUtils.getInstance().getBoolean(context, key, defaultValue);
    }
}
