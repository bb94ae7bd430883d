/*
 * Wraps Android SharedPreferences for simple key-value storage. getInstance lazily creates one
 * shared object, and every method reopens the preferences file in private mode on each call.
 * Writes go through save, which stores only String, Integer or Boolean values and commits each one
 * synchronously. Reads and remove use the default file UserInfo unless the filename overload is
 * used. The userid field lives only in memory on the singleton and is never written to a file.
 */
package com.dalsanex.buscard.utlis;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSpUtils {

    private static AppSpUtils INSTANCE;

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    private String fileName = "UserInfo";

    /**
     * synchronized makes the null check and the creation a single step, so two threads calling at
     * once still get the same instance.
     */
    public static synchronized AppSpUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppSpUtils();
        }
        return INSTANCE;
    }

    /**
     * 保存对象
     *
     * @param context 上下文
     * @param key
     * @param object
     */
    public void save(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        // Any other type, and null, matches none of the branches and is dropped without error or
        // log.
        if (object instanceof String) {
            // commit writes to storage before returning; its boolean result is ignored, so the
            // caller never learns whether the write succeeded.
            sp.edit().putString(key, (String) object).commit();
        } else if (object instanceof Integer) {
            sp.edit().putInt(key, (Integer) object).commit();
        } else if (object instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) object).commit();
        }
    }

    /**
     * Same as save above but writes into the file named by filename, so these values are found
     * only by the getString overload given the same filename.
     */
    public void save(Context context, String filename, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(filename, context.MODE_PRIVATE);
        if (object instanceof String) {
            sp.edit().putString(key, (String) object).commit();
        } else if (object instanceof Integer) {
            sp.edit().putInt(key, (Integer) object).commit();
        } else if (object instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) object).commit();
        }
    }

    /**
     * 获取String数据
     *
     * @param context
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; a key stored under a different type makes
        // getString throw ClassCastException.
        return sp.getString(key, defaultValue);
    }

    public String getString(Context context, String filename, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(filename, context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * Reads only from UserInfo; there is no filename overload for int or boolean values.
     */
    public int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }


    /**
     * Removes the key from UserInfo only; keys saved under another filename stay in place.
     */
    public void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }


    public static SharedPreferences sp;

}
