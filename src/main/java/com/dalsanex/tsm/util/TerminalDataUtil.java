/*
 * Wraps Android logging and the private SharedPreferences file "gycbbApp". Both log methods write
 * under the tag SumaLog only when flag_DEBUG from SumaConstants is true. Each setter stores one
 * value per key with commit, and each getter reads the same file and supplies its own default for
 * a missing key.
 */
package com.dalsanex.tsm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalsanex.tongren.cpf.SumaConstants;

import java.util.Set;

/**
 * 支持存储数据类型 int boolean String string set
 */

public class TerminalDataUtil implements SumaConstants {
    private static final String SHARE_PREFERENCES_NAME = "gycbbApp";

    /**
     * Null becomes an empty string before logging; printLog_red writes the same way at error
     * level.
     */
    public static void printLog(String msg) {
        if (msg == null) {
            msg = "";
        }
        if (flag_DEBUG) {
            Log.d("SumaLog", msg);
        }
    }

    public static void printLog_red(String msg) {
        if (msg == null) {
            msg = "";
        }
        if (flag_DEBUG) {
            Log.e("SumaLog", msg);
        }
    }

    /**
     * commit writes synchronously before returning, so a getter called right after sees the new
     * value.
     */
    public static void setPrefenceStringSet(Context context, String key, Set<String> value) throws Exception {
    	SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }
    
    /**
     * Returns null when the key is absent. Otherwise returns the set copied into an array whose
     * order follows the set's iteration, not the order in which values were stored.
     */
    public static String[] getPreferenceStringSet(Context context, String key) throws Exception {
        String[] valueString = null;
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Set<String> valueSet = sp.getStringSet(key, null);
        if (valueSet != null) {
        	valueString = valueSet.toArray(new String[0]); 
        }
        
        return valueString;
    }
    
    public static void setPrefenceString(Context context, String key, String value) throws Exception {
    	SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String getPreferenceString(Context context, String key) throws Exception {
        String valueString = null;
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives "" rather than null, so callers cannot tell it apart from a stored
        // empty string.
        valueString = sp.getString(key, "");
        
        return valueString;
    }
    
    public static void setPrefenceInt(Context context, String key, int value) throws Exception {
    	SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static int getPreferenceInt(Context context, String key) throws Exception {
        int value = 0;
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives 0, the same as a stored 0.
        value = sp.getInt(key, 0);
        
        return value;
    }
    
    /**
     * putBoolean unboxes the Boolean argument, so passing null throws NullPointerException.
     */
    public static void setPrefenceBoolean(Context context, String key, Boolean value) throws Exception {
    	SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public static boolean getPreferenceBoolean(Context context, String key) throws Exception {
        boolean value = false;
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives false.
        value = sp.getBoolean(key, false);
        
        return value;
    }
}
