/*
 * Chrome callbacks for an app WebView: progress is logged, new-window requests are served by the
 * WebView given at construction, location requests go through an allow/deny dialog, and
 * file-picker requests are recorded. Each file request stores its callback in uploadMessage
 * (single Uri) or uploadMessageAboveL (Uri array) and marks ConfigMsg's photo type. The forms that
 * read a capture hint also post message 1 or 2 to the Handler, with the callback as obj.
 * cancleFilePathCallback answers both stored callbacks with null and clears them.
 */
package com.dalsanex.tongren.webhelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.utils.LogUtils;

/**
 * webviewchrome 公用类
 *
 */
public class MyWebChromeClient extends WebChromeClient{

    /**
     * Used beyond the callback arguments: it receives new-window requests, and its context builds
     * the location dialog.
     */
    private WebView webView;
    /**
     * Receives what 1 or 2, with the pending callback as obj, from the capture-aware file chooser
     * paths.
     */
    private Handler handler;
    /**
     * Public so that other code can answer the pending pick; only one request of each kind is
     * kept, and a new request replaces the old reference.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;

    public MyWebChromeClient(WebView webView,Handler handler){
        this.webView = webView;
        this.handler=handler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.i("HBNWebChromeClient----",""+newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
        // resultMsg.obj carries the transport. Setting the existing webView on it and sending the
        // message sends the new window's content into that same WebView, and returning true tells
        // WebView that a window was supplied.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Allow and deny both pass retain=false, so the choice is not remembered and the prompt
        // comes back on the next request; dismissing the dialog counts as deny.
        new AlertDialog.Builder(webView.getContext())
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg){
        uploadMessage = uploadMsg;
        openImageChooserActivity(uploadMsg);
    }

    /**
     * This form takes a raw ValueCallback, stored without a type check, and unlike the
     * three-argument form it posts no handler message.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType ) {
        uploadMessage = uploadMsg;
        openImageChooserActivity(uploadMsg);
    }

    // 根据是否拍照通知 handler：1 拍照，2 相册
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true means this client keeps filePathCallback and answers it later, either
        // through the stored field or through cancleFilePathCallback.
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity(filePathCallback);
        // isCaptureEnabled reflects the capture attribute of the page's file input.
        if (fileChooserParams.isCaptureEnabled()) {
            handler.obtainMessage(1,filePathCallback).sendToTarget();
        } else {
            handler.obtainMessage(2,filePathCallback).sendToTarget();
        }

        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        System.out.println("acceptType---"+ acceptType +"  capture---"+capture);
        uploadMessage = uploadMsg;
        openImageChooserActivity(uploadMsg);
        // Only the exact lowercase string "camera" selects 1; null, "" or "Camera" all take the
        // else branch and post 2.
        if (capture != null && capture.equals("camera")){
            handler.obtainMessage(1,uploadMsg).sendToTarget();
        }else {
            handler.obtainMessage(2,uploadMsg).sendToTarget();
        }
    }

    // 记录图片来源为第三方页面
    private void openImageChooserActivity(Object object) {
        // Opens nothing itself: it logs the callback and sets ConfigMsg's shared photo type, which
        // stays set for whatever reads it next.
        LogUtils.logi("MyWebChromeClient::openImageChooserActivity","valueCallback: "+object);
        ConfigMsg.getInstance().setGetPhotoType("third_party_board");
    }

    public void cancleFilePathCallback() {
        // Each callback is answered at most once, because it is nulled right after its null
        // answer; a second call does nothing.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }
}
