/*
 * Shows short toasts from a string resource or a literal message; each call builds and shows a new
 * Toast on the given context.
 */
package com.dalsanex.ecash.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the e-cash screen.
 */
public class ToastUtils {

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
