/*
 * Shows a toast with the given text for a short, long or caller-chosen duration.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String msg, int duration) {
        // duration goes straight to Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(context, msg, duration).show();
    }
}
