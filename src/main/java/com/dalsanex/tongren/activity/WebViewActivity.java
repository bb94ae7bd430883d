/*
 * Hosts an H5 page in a WebView with the app's JS bridges attached. onCreate takes the url from
 * the extras or an ad, expands a relative path through fullUrl, wires the clients and the gztObj,
 * gztPay, photoObj, shareInterJs and AndroidWebView bridges, then loads the page. gztObj and
 * photoObj post Messages to the shared handler, which handlerToDo dispatches on msg.what. Requests
 * they start come back through onActivityResult, which hands results back to the page through the
 * same bridge objects. Subclasses call useOpenedUrl before super.onCreate to supply a page opened
 * by name.
 */
package com.dalsanex.tongren.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.entry.AdvList;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.webhelper.MyWebChromeClient;
import com.dalsanex.tongren.webhelper.MyWebViewClient;
import com.draledor.util.UrlUtil;

/**
 * 通用网页界面
 * Extras: url (absolute, or a path relative to the H5 server), title; for an ad isadv="1" and
 * the Serializable adv (AdvList: activityRef is the page, activityName the title).
 * A page opened for a real-name check (request 2018) reports through gztObj.verifyResult(data);
 * the screen then finishes with the boolean extra verifyResult.
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    /** H5 server of the relative pages CloudCard/… and GZT_h5/… (as UrlUtil.CERTIFICATE is built) */
    public static final String H5_BASE = UrlUtil.base_zk;
    /** relative bill pages gzt/index/bianmin/… live beside the other bills of ActivityUtil */
    public static final String BILL_BASE = "https://front.paycenter.example/";

    private static final String Tag = "WebViewActivity";

    private WebView webView;
    private View noNet;
    private TextView title_text;
    private String title;
    private GztInteractJs gztInteractJs;
    private GztPayjs gztPayjs;
    private PhotoInterJs photoInterJs;
    /**
     * Holds the Uri the camera writes to; it is set when the take-photo message arrives and read
     * again when request 2 returns.
     */
    private Uri mPhotoUri;

    /**
     * Created during construction on the main thread, so messages posted from the bridges are
     * handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerToDo(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // 未完成认证就返回时，请求方也能读到 verifyResult=false
        setResult(RESULT_CANCELED, new Intent().putExtra("verifyResult", false));

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // An ad's page and name replace the extras; an ad flag without an adv object keeps the
        // plain url and title.
        if ("1".equals(intent.getStringExtra("isadv"))) {
            AdvList adv = (AdvList) intent.getSerializableExtra("adv");
            if (adv != null) {
                url = adv.getActivityRef();
                title = adv.getActivityName();
            }
        }
        url = fullUrl(url);
        LogUtils.logi(Tag, "url: " + url);

        webView = (WebView) findViewById(R.id.webView);
        title_text = (TextView) findViewById(R.id.title_text);
        noNet = findViewById(R.id.noNet);
        findViewById(R.id.close).setOnClickListener(this);
        noNet.findViewById(R.id.reLoad).setOnClickListener(this);
        if (title != null) {
            title_text.setText(title);
        }

        AppUIHelper.initWebView(webView, "");
        webView.setWebViewClient(new MyWebViewClient(noNet, this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page's own title is shown only when no non-empty title came in the extras,
                // so a caller's title always wins.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    title_text.setText(pageTitle);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only the geolocation prompt is delegated, to a MyWebChromeClient built fresh for
                // each prompt; title handling stays here.
                new MyWebChromeClient(webView, null).onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // gztObj and photoObj share this Activity's handler, so any of their work that needs the
        // UI arrives in handlerToDo.
        gztInteractJs = new GztInteractJs(handler, getApplicationContext(), webView);
        gztPayjs = new GztPayjs(this, webView);
        photoInterJs = new PhotoInterJs(handler, webView, this, webView);
        webView.addJavascriptInterface(gztInteractJs, "gztObj");
        webView.addJavascriptInterface(gztPayjs, "gztPay");
        webView.addJavascriptInterface(photoInterJs, "photoObj");
        webView.addJavascriptInterface(new ShareInterJs(this), "shareInterJs");
        webView.addJavascriptInterface(new NetWorkJs(getApplicationContext()), "AndroidWebView");

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * For the screens opened by name from a page (gztObj.openLocalApp(name, url) keeps the url in
     * ConfigMsg.zcmUrl): the page and title to show when the Intent brings none.
     */
    protected void useOpenedUrl(int titleRes) {
        // The ConfigMsg url is used only when the extra is empty, and zcmUrl is cleared either way
        // so a later screen cannot pick it up again.
        Intent intent = getIntent();
        if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
            intent.putExtra("url", ConfigMsg.getInstance().getZcmUrl());
        }
        ConfigMsg.getInstance().setZcmUrl(null);
        // An empty title extra still counts as given here, unlike the url check above.
        if (intent.getStringExtra("title") == null) {
            intent.putExtra("title", getString(titleRes));
        }
    }

    /**
     * 相对地址补上服务器地址
     */
    public static String fullUrl(String url) {
        // Null, empty, absolute and javascript: urls pass through unchanged.
        if (TextUtils.isEmpty(url) || url.contains("://") || url.startsWith("javascript:")) {
            return url;
        }
        // Example: "/gzt/index/bianmin/x.html" loses its leading slash and, since it starts with
        // gzt/, goes under BILL_BASE; "CloudCard/a.html" goes under H5_BASE.
        String path = url.startsWith("/") ? url.substring(1) : url;
        return (path.startsWith("gzt/") ? BILL_BASE : H5_BASE) + path;
    }

    private void handlerToDo(Message msg) {
        switch (msg.what) {
            // 1025 carries the page's verify data. The screen finishes at once with RESULT_OK and
            // the decoded flag, replacing the cancelled default set in onCreate.
            case 1025:
                // 实名认证结果
                Intent result = new Intent();
                result.putExtra("verifyResult", isVerified(msg.obj == null ? null : msg.obj.toString()));
                setResult(RESULT_OK, result);
                finish();
                break;
            case 1014:
                gztInteractJs.retrunHttpsResult();
                break;
            case 1019:
                gztInteractJs.returnIp((String) msg.obj);
                break;
            case 1005:
                // 拍照（结果为请求 2）
                mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                AppUIHelper.startTakePhotoActivity(this, 2, mPhotoUri);
                break;
            default:
                // Any other code goes to AppUIHelper's shared handling, which also receives the
                // WebView and this handler.
                AppUIHelper.handlerCommonMessage(msg, this, webView, handler);
                break;
        }
    }

    /**
     * The page's verifyResult data: "1", "00", "true" or "success" mean verified.
     */
    static boolean isVerified(String data) {
        if (data == null) {
            return false;
        }
        // Example: " TRUE " trims and matches ignoring case, giving true; "0", "" or "fail" give
        // false.
        String d = data.trim();
        return "1".equals(d) || "00".equals(d) || "true".equalsIgnoreCase(d) || "success".equalsIgnoreCase(d);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results are handled before the null-data return, because a camera result may
        // arrive without an Intent; request 2 reads the saved mPhotoUri, and request 4 reads the
        // picked data.
        if ((requestCode == 2 || requestCode == 4) && resultCode == RESULT_OK) {
            // 拍照、相册的照片交回网页
            String path = ImageUtil.getPhotoPath(this, requestCode == 2 ? mPhotoUri : null, data);
            if (!TextUtils.isEmpty(path)) {
                // The picture goes through createImageThumbnailScale before Base64 encoding, and
                // the page receives it through photoObj.
                photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(BitmapUtils.createImageThumbnailScale(path, 800)));
            }
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // 支付插件结果
                String rCode = data.getStringExtra("return");
                // A pay result without a return code is ignored, and the page hears nothing.
                if (!TextUtils.isEmpty(rCode)) {
                    String tradeResult = data.getStringExtra("oderInfo");
                    String payType = data.getStringExtra("payType");
                    gztPayjs.returnTradeResult(tradeResult, rCode, payType);
                    gztPayjs.returnTradeResult(tradeResult, rCode, payType, data.getStringExtra("msg"));
                }
                break;
            case 1009:
                // 扫码结果
                Bundle bundle = data.getExtras();
                // Only a decoded scan (type 1) reaches the page; a picture without a code is
                // dropped.
                if (bundle != null && bundle.getInt("result_type") == 1) {
                    photoInterJs.returnScanResult(bundle.getString("result_string"));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.reLoad) {
            // Reload prefers the url PbocDatas holds as current, and reloads the WebView only when
            // none is stored.
            String failed = PbocDatas.getInstance().getCurrentUrl();
            noNet.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(failed)) {
                webView.loadUrl(failed);
            } else {
                webView.reload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending bridge messages are dropped, so none of them runs handlerToDo against a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
