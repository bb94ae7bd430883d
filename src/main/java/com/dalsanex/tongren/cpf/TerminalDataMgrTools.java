/*
 * Static helpers that write Android log lines under one tag only when the inherited flag_DEBUG
 * constant is true, and that store and read string, string-set, int and boolean values in one
 * private SharedPreferences file. Each setter opens that file, puts one key and commits
 * synchronously before returning. Each getter opens the same file and returns a fixed default when
 * the key is absent.
 */
package com.dalsanex.tongren.cpf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

public class TerminalDataMgrTools implements SumaConstants {

    /**
     * Every accessor opens this one file with MODE_PRIVATE, so a value written by any setter here
     * is visible to the matching getter.
     */
    private static final String SHARE_PREFERENCES_NAME = "gycbbApp";

    public static void printLog(String sLog) {
        if (flag_DEBUG) Log.d("SumaLog", sLog);
    }

    public static void printLog1(String sLog) {
        // Same as printLog but at error level, which keeps these lines visible under stricter
        // logcat filters.
        if (flag_DEBUG) Log.e("SumaLog", sLog);
    }


    public static void setPrefenceStringSet(Context context, String key, Set<String> value) throws Exception{
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putStringSet(key, value);
        // commit() writes to disk before returning; its success flag is discarded.
        editor.commit();
    }

    public static String[] getPreferenceStringSet(Context context, String key) throws Exception {
        String[] valueString = null;
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Set<String> valueSet = preference.getStringSet(key, null);
        if (valueSet != null){
            // Array order follows the stored set's iteration order, not insertion order; a missing
            // key returns null rather than an empty array.
            valueString = valueSet.toArray(new String[0]);
        }

        return valueString;
    }


    public static void setPrefenceString(Context context, String key, String value) throws Exception {
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPreferenceString(Context context, String key) throws Exception {
        String valueString = "";
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string, never null.
        valueString = preference.getString(key, "");
        return  valueString;
    }

    public static void setPrefenceInt(Context context, String key, int value) throws Exception{
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getPreferenceInt(Context context, String key) throws Exception{
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // A missing key returns 0, indistinguishable from a stored 0.
        int value = preference.getInt(key, 0);
        return value;
    }


    public static void setPrefenceBoolean(Context context, String key, Boolean value) throws Exception{
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The Boolean is unboxed here, so passing null throws NullPointerException before anything
        // is written.
        editor.putBoolean(key,value);
        editor.commit();
    }

    public  static   boolean getPreferenceBoolean(Context context, String key) throws Exception{
        SharedPreferences preference = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean value = preference.getBoolean(key, false);
        return value;
    }

}
