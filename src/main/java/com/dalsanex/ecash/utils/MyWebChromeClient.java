/*
 * Turns a page's JavaScript alert and confirm calls into AlertDialogs on the activity given to the
 * constructor, and reports the user's choice back through the JsResult. When there is no activity,
 * or it is finishing, each call falls back to the WebChromeClient default handling.
 */
package com.dalsanex.ecash.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient for H5 screens whose WebView is built on the application context: such a
 * WebView cannot show the JavaScript alert and confirm dialogs itself, so they are shown here on
 * the activity.
 */
public class MyWebChromeClient extends WebChromeClient {
    /**
     * May be null; both handlers check it, together with isFinishing(), before building a dialog.
     */
    private Activity activity;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (activity == null || activity.isFinishing())
            return super.onJsAlert(view, url, message, result);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or a touch outside cancels the dialog, and the JsResult is still
                    // completed then, so the page is not left waiting on its alert.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .show();
        // Returning true tells the WebView that this client handles the dialog and completes
        // result itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (activity == null || activity.isFinishing())
            return super.onJsConfirm(view, url, message, result);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel, like dismissing with back through onCancel below, makes the page's
                    // confirm() return false.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }
}
