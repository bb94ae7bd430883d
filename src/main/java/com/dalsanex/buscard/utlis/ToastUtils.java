/*
 * Shows short or long toasts. The one-argument forms use ContextUtil.getContext(), and the type
 * argument of the three-argument form is not read, so every type shows the same short toast.
 */
package com.dalsanex.buscard.utlis;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * @param type 1 普通toast提示
     */
    public static void showToast(Context context, int type, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(ContextUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(ContextUtil.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
