/*
 * Lets the page ask for the camera, album, scanner or a saved screen picture, and receives the
 * captured results back. Each request first stores its purpose in ConfigMsg or SpUtils, then sends
 * a code to the handler: 1005 from the camera methods, 1006 and 998 from the album methods, 1009
 * from the scan methods. Java code returns results through returnBitmap, unifyReturnBitmap,
 * unifyReturnBitmaPams and returnScanResult, which invoke picture, unifyPicture or sanresult on
 * the page. savePic runs synchronously and answers the page directly.
 */
package com.dalsanex.tongren.interactjs;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.bean.PhotoInfo;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.ToastUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.dalsanex.tsm.util.LogUtils;

public class PhotoInterJs {

    private Handler handler;
    private WebView webView;
    private Context context;
    /**
     * The view that savePic hands to ImageUtil to be saved as a picture.
     */
    private View rootView;

    private String Tag = "PhotoInterJs";

    public PhotoInterJs(Handler handler, WebView webView, Context context, View rootView) {
        this.handler = handler;
        this.webView = webView;
        this.context = context;
        this.rootView = rootView;
    }

    @JavascriptInterface
    public void openCamera(String type) {
        LogUtils.logi("PhotoInterJs::openCamera", "openCamera: " + type);
        ConfigMsg.getInstance().setGetPhotoType(type);
        handler.obtainMessage(1005).sendToTarget();
    }

    @JavascriptInterface
    public void openCamera() {
        LogUtils.logi("PhotoInterJs::openCamera1", "openCamera");
        // Resets the photo type to an empty string so that no type left by an earlier call carries
        // over.
        ConfigMsg.getInstance().setGetPhotoType("");
        handler.obtainMessage(1005).sendToTarget();
    }

    /**
     * 多张照片的截取
     *
     * @param jsonString
     */
    @JavascriptInterface
    public void openCameraMult(String jsonString) {
        Logger.t(Tag).e("jsonString : " + jsonString);
        // An empty or null string returns before any message is sent, so nothing is opened.
        if (TextUtils.isEmpty(jsonString)) {
            Logger.t(Tag).e("传给相机拍照方法的参数为空");
            return;
        }
        // Only photoPurpose from the parsed PhotoInfo is used; it becomes the photo type, just as
        // the plain string does in openCamera(type).
        PhotoInfo photoInfo = GsonTransUtils.transToBean(jsonString, PhotoInfo.class);
        ConfigMsg.getInstance().setGetPhotoType(photoInfo.getPhotoPurpose());
        handler.obtainMessage(1005).sendToTarget();

    }


    @JavascriptInterface
    public void openAlbum(String type) {
        LogUtils.logi("PhotoInterJs::openAlbum", "openAlbum: " + type);
        ConfigMsg.getInstance().setGetPhotoType(type);
        handler.obtainMessage(1006).sendToTarget();
    }

    //多张图片展示
    @JavascriptInterface
    public void openAlbumMult(String jsonString) {
        Logger.t(Tag).e("jsonString : " + jsonString);
        // An empty string only logs and sends nothing; otherwise the raw JSON is saved under
        // photoParam before code 998 goes out.
        if (TextUtils.isEmpty(jsonString)) {
            Logger.t(Tag).e("传给相册方法的参数为空");
        } else {
            SpUtils.getInstance().save(context, "photoParam", jsonString);
            handler.obtainMessage(998).sendToTarget();
        }
    }


    @JavascriptInterface
    public void openAlbum() {
        LogUtils.logi("PhotoInterJs::openAlbum1", "openAlbum");
        ConfigMsg.getInstance().setGetPhotoType("");
        handler.obtainMessage(1006).sendToTarget();
    }


    public void returnBitmap(String result) {
        LogUtils.logi("PhotoInterJs::returnBitmap", "result: ");
        WebViewUtils.invokeParamStr(webView, "picture", result);
    }

    public void unifyReturnBitmap(String result) {
        LogUtils.logi("PhotoInterJs::unifyReturnBitmap", "result: ");
        WebViewUtils.invokeParamStr(webView, "unifyPicture", result);
        LogUtils.logi("PhotoInterJs::unifyReturnBitmap", "result: over");
    }

    public void unifyReturnBitmaPams(String result, String flag) {
        LogUtils.logi("PhotoInterJs::unifyReturnBitmap", "result: ");
        // Calls the same page function, unifyPicture, as unifyReturnBitmap, but passes flag as a
        // second argument.
        WebViewUtils.invokeParamTwoParms(webView, "unifyPicture", result, flag);
    }

    @JavascriptInterface
    public void startScan() {
        LogUtils.logi("PhotoInterJs::startScan", "startScan:");
        // Leaves the scan type in ConfigMsg as any earlier startScan(type) set it, whereas
        // openCamera() clears its type.
        handler.obtainMessage(1009).sendToTarget();
    }

    @JavascriptInterface
    public void startScan(String type) {
        LogUtils.logi("PhotoInterJs::startScan", "startScan: " + type);
        ConfigMsg.getInstance().setScanType(type);
        handler.obtainMessage(1009).sendToTarget();
    }

    public void returnScanResult(String scanResult) {
        LogUtils.logi("PhotoInterJs::returnScanResult", "scanResult:" + scanResult);
        // Calls the page function named sanresult.
        WebViewUtils.invokeParamStr(webView, "sanresult", scanResult);

    }


    @JavascriptInterface
    public String savePic() {
        String flag;
        // Runs on the calling thread and returns only after ImageUtil finishes; true gives Success
        // and false gives Fail, each with a matching toast.
        boolean isSave = ImageUtil.savePicture(context, rootView);
        if (isSave) {
            flag = "Success";
            LogUtils.logi("YmfInteractJs", "savePic success");
            ToastUtils.showLong(context, "保存成功");
        } else {
            flag = "Fail";
            LogUtils.logi("YmfInteractJs", "savePic fail");
            ToastUtils.showLong(context, "保存失败");
        }
        return flag;

    }
}
