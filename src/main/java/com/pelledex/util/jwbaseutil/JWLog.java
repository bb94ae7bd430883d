/*
 * Writes info lines to the Android log, printing a null message as "null".
 */
package com.pelledex.util.jwbaseutil;

import android.util.Log;

/**
 * Log output of the mini-pay stack.
 */
public class JWLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
