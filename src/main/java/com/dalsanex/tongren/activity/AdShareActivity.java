/*
 * Shows a share page in a WebView and carries out the WeChat and QQ shares that the page asks for.
 * onCreate sets up the WeChat and QQ SDK handles, records "adShare" under "shareWay", and builds
 * the WebView with two JavaScript bridges that both hold this activity's handler. A handler
 * message with what 1013 loads the title, description and URL from ConfigMsg and dispatches on the
 * type string in msg.obj; 100005 closes the activity. After a completed QQ or Qzone share, a
 * background request reports the sharing user to the server.
 */
package com.dalsanex.tongren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AdShareActivity extends AppCompatActivity {

    private int QR_WIDTH = 150;
    private int QR_HEIGHT = 150;

    private LinearLayout[] layout = new LinearLayout[4];

    private WebView webView;

    private IWXAPI wxApi;

    private String shareUrl;
    private String shereImgPath;
    private String shareDescription;
    private String shareTitle;

    private GztInteractJs gztInteractJs;

    Tencent mTencent;

    private String Tag = "AdShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_share);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        // Written on every creation, before the page loads, so the value is in place before any
        // share can start.
        SpUtils.getInstance().save(getApplication(), "shareWay", "adShare");

        initView();

    }

    private void initView() {

        // Both bridges receive the same handler, which is the only route in this class to a share
        // or to closing the page.
        ShareInterJs shareInterJs = new ShareInterJs(handler);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adShare);

        // The WebView is built in code and added to the adShare frame with match-parent size, so
        // it fills the frame.
        webView = new WebView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        frameLayout.addView(webView);

        webView.setVerticalScrollbarOverlay(true);

        WebSettings mWebSettings = webView.getSettings();

        mWebSettings.setSupportZoom(true);

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the page to reach the shareObj and gztObj bridges registered
        // below.
        mWebSettings.setJavaScriptEnabled(true);

        webView.setHorizontalScrollbarOverlay(true);

        gztInteractJs = new GztInteractJs(handler, getApplication(), webView);

        // The bridges are added before loadUrl because an interface added with
        // addJavascriptInterface becomes visible to page script only from the next page load.
        webView.addJavascriptInterface(shareInterJs, "shareObj");
        webView.addJavascriptInterface(gztInteractJs, "gztObj");

        //获取当前登录用户的ID
        ContextUtil.getInstance();
        String userid = ContextUtil.getUserId_2();

        LogUtils.logi(Tag, "useid: " + userid);

        String shareHtmlUrl = ConfigMsg.getInstance().getShareHtmlUrl();

        Logger.t(Tag).i("shareHtmlUrl" + shareHtmlUrl);

        webView.loadUrl(shareHtmlUrl);

    }

    /**
     * Must run before dealShare. The share methods read these three fields, and they stay null
     * until this copies them from ConfigMsg.
     */
    private void getShareMsg() {
        shareDescription = ConfigMsg.getInstance().getShareDescription();
        shareTitle = ConfigMsg.getInstance().getShareTitle();
        shareUrl = ConfigMsg.getInstance().getShareUrl();
        LogUtils.logi(Tag, "shareUrl: " + shareUrl);
    }

    /**
     * Maps the page's share type to a target. For example, "SHAREWFRIEND" gives wechatShare(1),
     * the timeline scene. "SHAREQQ" gives shereQQ(2), which reaches shareQQ because only 1 selects
     * Qzone. An unknown type matches no case and does nothing.
     */
    private void dealShare(String type) {

        switch (type) {
            case "SHAREWCHAT":

                //发送给朋友
                wechatShare(0);

                break;

            case "SHAREWFRIEND":

                //发送给朋友圈
                wechatShare(1);

                break;

            //qq分享
            case "SHAREQQ":

                shereQQ(2);

                break;

            //qq空间
            case "SHAREQZONE":

                shereQQ(1);

                break;
        }
    }

    public void shereQQ(int temp) {
        // When QQ is not installed, only a toast is shown and no share is attempted.
        boolean isShow = AppUtils.isInstallApk(this, "com.tencent.mobileqq");
        if (!isShow) {

            ToastUtils.show(this, "请先安装QQ！", Toast.LENGTH_SHORT);

        } else if (temp == 1) {
            shareToQzone();

        } else {
            shareQQ();
        }
    }

    //qq好友分享
    private void shareQQ() {

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareDescription);
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl" ,"https://mmbiz.qlogo.cn/mmbiz_png/oH2b7M285aBLmRGHUbYT4QpjIFfEZg5eFXmd3TICfbYKSicVFdmQbxj6S10ZCg00nvyxlaXBrnFQwQEEZeMH4kg/0?wx_fmt=png");
        params.putString("appName", "贵州通");

        mTencent.shareToQQ(this, params, qZoneShareListener);

    }

    //qq空间分享
    private void shareToQzone () {
        //分享类型
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareTitle);
        bundle.putString("summary", shareDescription);
        bundle.putString("targetUrl", shareUrl);
        bundle.putString("imageUrl","https://mmbiz.qlogo.cn/mmbiz_png/oH2b7M285aBLmRGHUbYT4QpjIFfEZg5eFXmd3TICfbYKSicVFdmQbxj6S10ZCg00nvyxlaXBrnFQwQEEZeMH4kg/0?wx_fmt=png");

        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("https://mmbiz.qlogo.cn/mmbiz_png/oH2b7M285aBLmRGHUbYT4QpjIFfEZg5eFXmd3TICfbYKSicVFdmQbxj6S10ZCg00nvyxlaXBrnFQwQEEZeMH4kg/0?wx_fmt=png");
        // A Bundle keeps one value per key, so this list replaces the imageUrl string put above
        // and is what Qzone receives.
        bundle.putStringArrayList("imageUrl", imageUrls);

        mTencent.shareToQzone(this, bundle, qZoneShareListener);

    }

    //QQ 监听

    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "取消分享",
                    Toast.LENGTH_SHORT).show();

            LogUtils.logi(Tag, "onCancel");

        }

        // Only completion notifies the server through shareCallback; cancel and error just show a
        // toast and log.
        @Override
        public void onComplete(Object arg0) {

            Logger.t(Tag).i("QQ分享回调了");

            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT)
                    .show();

            LogUtils.logi(Tag, "onComplete");

            shareCallback();

        }

        @Override
        public void onError(UiError e) {
            Logger.t(Tag).i("onError:" + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();

            LogUtils.logi(Tag, "onError");

        }
    };

    //分享成功后通知服务器
    private void shareCallback() {
        // The server call runs on a new thread because Android forbids network work on the main
        // thread. Its reply is only logged, and any exception ends the thread without notice.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String shareUrl = "http://www.cardpay.example/gymf/shareService/doShare?username=" + ContextUtil.getInstance().getUserId_2();
                    String respons = HttpsPostHandler.sendGet(shareUrl);
                    Logger.t(Tag).i("respons:" + respons);
                } catch (Exception e) {
                }
            }
        }).start();

    }

    /**
     *  微信方式分享(好友或朋友圈)
     */
    private void wechatShare (final int flag) {
        boolean isShow = AppUtils.isInstallApk(this, "com.tencent.mm");
        if (!isShow) {

            ToastUtils.show(this, "请先安装微信！", Toast.LENGTH_SHORT);

        } else {
            Logger.t(Tag).i("微信能分享吗");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            Bitmap thumb;
            // If the logo cannot be decoded, thumb is null and the message goes out with no
            // thumbnail data.
            thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_new_logo);
            if (thumb != null) {
                // Scales to 80x80 first and only then recycles the original, because
                // createScaledBitmap reads it and only the copy is used afterwards.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                thumb.recycle();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 70 has no effect on the bytes produced.
                thumbBmp.compress(Bitmap.CompressFormat.PNG, 70, baos);
                msg.thumbData = baos.toByteArray();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // flag 0 picks a chat session and any other value picks the timeline, so dealShare's 0
            // and 1 map to friend and timeline shares.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            Boolean fla = wxApi.sendReq(req);
            Logger.t(Tag).i("fla="+fla);
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread, where
     * the share SDKs and finish are called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                //获取分享信息并分享
                case 1013:

                    getShareMsg();

                    // msg.obj must be non-null, and its text must be one of the four share types;
                    // any other string falls through dealShare unused.
                    dealShare(msg.obj.toString());

                    break;

                //关闭页面
                case 100005:

                    finish();

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Tencent SDK with the shared listener first, so QQ and Qzone
        // outcomes reach qZoneShareListener.
        super.onActivityResult(requestCode, resultCode, data);
        //分享回调 QQ
        Tencent.onActivityResultData(requestCode, resultCode, data, qZoneShareListener);

        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, qZoneShareListener);
            }
        }
    }
}
