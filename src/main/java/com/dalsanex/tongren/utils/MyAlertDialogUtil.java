/*
 * Shows a two-button AlertDialog with caller-given title, message and button texts, and forwards
 * presses to one listener.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Dialog框
 */
public class MyAlertDialogUtil {
    private Context context;
    private static AlertDialog.Builder builder;
    /**
     * Static, so a listener set through any instance is used by dialogs from every instance, and a
     * later set replaces it.
     */
    private static OnDialogClickListener onDialogClickListener;

    public MyAlertDialogUtil(Context context) {
        this.context = context;
    }

    public void show(String title,String msg,String positiveMsg,String negativeMsg) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, either button only closes the dialog.
                if (onDialogClickListener!=null)
                    onDialogClickListener.onPositiveClick();
            }
        });

        builder.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogClickListener!=null)
                    onDialogClickListener.onNegativeClick();

                // The positive button relies on AlertDialog closing itself after the press; this
                // one dismisses explicitly as well.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        MyAlertDialogUtil.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }
}
