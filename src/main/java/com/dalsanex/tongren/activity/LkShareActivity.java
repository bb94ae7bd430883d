/*
 * Reads share parameters from the launching Intent and immediately sends one web-page share to QQ,
 * QQ Zone, WeChat chat or WeChat Moments. The "shereType" extra, "1" to "4", picks the target. QQ
 * shares go straight to the Tencent SDK and report back through qZoneShareListener, which routes
 * every outcome into notifaiShere to close the screen. WeChat shares first download the thumbnail
 * on a background thread into the shared field bm, then post message 1 to handler, which calls
 * wechatShare on the main thread. mTencent and wxApi are assigned only in onCreate, before any
 * share method is called.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.SherePopupWindow;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.ToastUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/***
 * QQ、QQ空间、微信及朋友圈分享
 *
 */
public class LkShareActivity extends Activity {
    private WebView webView;
    private ImageView ritgh_icon, close;
    private TextView title, ritgh_text;
    private String url, shereType, active,imgurl;
    private SherePopupWindow sherePop;
    private GztInteractJs gztInteractJs;
    /**
     * Points at the most recently created instance, set in onCreate, so other classes can reach
     * the running share screen.
     */
    public static LkShareActivity lkShareActivity;
    private ImageView codeImg;
    private int QR_WIDTH = 150;
    private int QR_HEIGHT = 150;
    private LinearLayout[] layout = new LinearLayout[4];
    private int[] layoutId = new int[]{R.id.shereQQ, R.id.shereQZno, R.id.shereWx, R.id.shereWxF};
    private String shareTitle = "";
    private String shareDescription = "";
    private String shareUrl;
    private IWXAPI wxApi;
    private String Tag = "LkShareActivity";

    /**
     * Bound to the thread that creates the activity, so wechatShare runs on the main thread even
     * though the message comes from the download thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100005:
                    finish();
                    break;
                case 1:
                    // "3" picks scene 0 (chat) and "4" picks scene 1 (Moments); any other type
                    // does nothing here.
                    if (shereType.equals("3")) {
                        wechatShare(0);
                    } else {
                        if (shereType.equals("4")) {
                            wechatShare(1);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        url = getIntent().getStringExtra("url");
        shereType = getIntent().getStringExtra("shereType");
        shareTitle = getIntent().getStringExtra("title");
        shareDescription = getIntent().getStringExtra("desc");
        active = getIntent().getStringExtra("acti");
        imgurl = getIntent().getStringExtra("imgurl");
        lkShareActivity = this;
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LkShareActivity.this);
        // A page share, not an ad share: WXEntryActivity then sends no doShare.
        SpUtils.getInstance().save(getApplication(), "shareWay", "share");
        // A missing type or a missing url each show a toast and finish at once; a type outside "1"
        // to "4" starts no share.
        if (shereType != null) {
            if (url != null) {
                // The QQ friend share goes through onClickShare, which has no installed-app check
                // but adds an app name; QQ Zone goes through shereQQ.
                if (shereType.equals("1")) {  //QQ分享
                    onClickShare();
                } else if (shereType.equals("2")) {  //QQ空间分享
                    shereQQ(1);
                } else if (shereType.equals("3")) {  //微信分享
                    // The thumbnail download does network I/O, which Android refuses on the main
                    // thread, so it runs on its own thread and hands control back through handler.
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getBitmap(imgurl);
                        }
                    });
                    thread.start();
                } else if (shereType.equals("4")) {  //朋友圈分享
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getBitmap(imgurl);
                        }
                    });
                    thread.start();
                }
            } else {
                Toast.makeText(this, "缺少分享地址", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    Tencent mTencent;

    //QQ分享
    public void shereQQ(int temp) {
        // Checks for QQ by package name; without QQ only a toast is shown and the activity is not
        // finished.
        if (AppUtils.isInstallApk(LkShareActivity.this, "com.tencent.mobileqq")) {
            Bundle bundle = new Bundle();
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDescription);
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgurl);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgurl);
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imgurl);
            // Later puts under the same key replace earlier ones, so the bundle ends up holding
            // the one-element list rather than the plain string.
            bundle.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
            // A temp of 1 shares to QQ Zone and any other value to a QQ chat; both report to the
            // same listener.
            if (temp == 1) {
                mTencent.shareToQzone(LkShareActivity.this, bundle, qZoneShareListener);
            } else {
                mTencent.shareToQQ(LkShareActivity.this, bundle, qZoneShareListener);
            }
        } else {
            ToastUtils.show(LkShareActivity.this, "请先安装QQ！", Toast.LENGTH_SHORT);
        }
    }

    private void onClickShare() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDescription);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgurl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "贵州通");
        mTencent.shareToQQ(LkShareActivity.this, params, qZoneShareListener);
    }


    //微信分享
    private void wechatShare(int flag) {
        if (AppUtils.isInstallApk(LkShareActivity.this, "com.tencent.mm")) {
            Logger.t(Tag).i("微信能分享吗");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            if (bm != null) {
                // Builds an 80 by 80 thumbnail for the message; bm is recycled right after
                // scaling, so it must not be drawn or reused afterwards.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 80, 80, true);
                bm.recycle();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // For PNG the quality argument has no effect, because PNG compression is lossless.
                thumbBmp.compress(Bitmap.CompressFormat.PNG, 70, baos);
                msg.thumbData = baos.toByteArray();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // flag 0 shares to a WeChat chat; any other value shares to Moments.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // The returned flag only tells whether the request was handed to WeChat, not whether
            // the user finished sharing, so it is only logged.
            Boolean fla = wxApi.sendReq(req);
            Logger.t(Tag).i("fla=" + fla);
        } else {
            ToastUtils.show(LkShareActivity.this, "请先安装微信！", Toast.LENGTH_SHORT);
        }
    }


    private void noShow() {
        if (sherePop != null && sherePop.isShowing()) {
            sherePop.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the QQ result back to the SDK so that it can invoke qZoneShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qZoneShareListener);
        // QQ 分享结果回传
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, qZoneShareListener);
            }
        }
    }

    /**
     * Each callback shows a toast and calls notifaiShere: 0 on success, 1 on cancel or error.
     * Because notifaiShere finishes the activity, any callback closes the screen.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
            LogUtils.logi(Tag, "onCancel");
            notifaiShere(1);
        }

        @Override
        public void onComplete(Object response) {
            Logger.t(Tag).i("QQ分享回调了");
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
            LogUtils.logi(Tag, "onComplete");
            notifaiShere(0);
        }

        @Override
        public void onError(UiError e) {
            Logger.t(Tag).i("onError:" + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
            LogUtils.logi(Tag, "onError");
            notifaiShere(1);
        }
    };

    /**
     * Only when "acti" was "1" and MainActivity.mainActivity is set is the status (0 success, 1
     * cancel or error) forwarded through setShereStates. Every branch then finishes the activity.
     */
    public void notifaiShere(int sates) {
        Logger.t(Tag).i("sates----" + sates);
        Logger.t(Tag).i("active----" + active);
        if (active != null && active.equals("1")) {
            if (MainActivity.mainActivity != null) {
                MainActivity.mainActivity.setShereStates(sates);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Written by the download thread and read on the main thread in wechatShare after message 1.
     * It stays null when the download fails, so the share then carries no thumbnail.
     */
    Bitmap bm = null;

    public void getBitmap(String url) {
        //得到图片的Bitmap形式
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
            // Reads the content length to size the read buffer. For example, a 20000-byte image
            // gets a 20000-byte buffer, while a server that sends no length gives -1 and falls
            // back to the default size.
            int length = http.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            // Message 1 is sent on success and in the catch below, so a WeChat share is always
            // attempted. A null or malformed imgurl throws, which leaves bm unchanged.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
        }
    }
}
