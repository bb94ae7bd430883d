/*
 * Singleton over SharedPreferences. Most methods open the file named by ContextUtil.getUserId_2(),
 * so each user id gets its own store, while the fileName overloads use a named file instead. Every
 * call looks up the preferences again, and commit writes synchronously. Both getInstance overloads
 * return the same object, and spName is not used.
 */
package com.dalsanex.buscard.utlis;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {

    private static SpUtils instance = null;

    private SpUtils() {
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SpUtils getInstance(String spName) {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    public synchronized static SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    // 存储键
    public static final String IS_FIRSET = "is_firset";

    /**
     * 保存数据
     */
    public void save(String key, Object value) {
        // Only String, Integer and Boolean values are stored. Other types, including null, fall
        // through every instanceof test and are not saved.
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                ContextUtil.getUserId_2(), Context.MODE_PRIVATE);
        if (value instanceof String) {
            sp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            sp.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).commit();
        }
    }

    /**
     * 取出字符串
     */
    public String getString(String key, String defValue) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                ContextUtil.getUserId_2(), Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type;
        // the same holds for getInt and getBoolean.
        return sp.getString(key, defValue);
    }

    /**
     * 取出整数
     */
    public int getInt(String key, int defValue) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                ContextUtil.getUserId_2(), Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * 取出布尔值
     */
    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                ContextUtil.getUserId_2(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 移除key对应的数据
     */
    public void remove(String key) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                ContextUtil.getUserId_2(), Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    /**
     * 取出字符串
     */
    public String getString(String fileName, String key, String defValue) {
        // The fileName overloads do not use the user id, so data written here is shared by all
        // users.
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 保存数据
     */
    public void save(String fileName, String key, Object value) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        if (value instanceof String) {
            sp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            sp.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).commit();
        }
    }

}
