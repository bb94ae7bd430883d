/*
 * Dialog without a title bar whose content is the caller's view; showDialog only calls show.
 */
package com.lanbetia.realtimebs.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 显示给定 View 的无标题对话框
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, View view) {
        super(context);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public void showDialog() {
        show();
    }
}
