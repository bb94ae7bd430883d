/*
 * Shows a start-page WebView at launch and then hands off to the next screen. onCreate reads the
 * jump type, jump URL, open way and all extras from the launching intent, and sets up the WebView
 * with the GztInteractJs bridge and MyWebViewClient. It then does one of two things. If no user id
 * is stored, it calls WebViewUtils.invokeParamString with "splash". Otherwise it builds and loads
 * the jump URL. The close button and the back key both leave through startToNextActivity, which
 * picks the target from the stored "openRecord" value and finishes this activity.
 */
package com.dalsanex.tongren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.utils.IntentFactory;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tongren.webhelper.MyWebViewClient;

public class WelcomeLink2Activity extends AppCompatActivity implements View.OnClickListener {
    private WelcomeLink2Activity mContext;
    private View title_layout;
    private String startpageJumptype;
    private String startpageJumpurl;
    private WebView webView;
    private String Tag = "WelcomeLinkActivity";
    private View noNet;
    private String openWay;
    private Bundle bundle;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_link);
        title_layout = findViewById(R.id.titleLayout);
        mContext = this;
        Intent intent = getIntent();
        startpageJumptype = intent.getStringExtra("startpageJumptype");
        startpageJumpurl = intent.getStringExtra("startpageJumpurl");
        openWay = intent.getStringExtra("appOpenWay");
        bundle = intent.getExtras();
        // initView2 must run before the branch below, because both paths use webView and it stays
        // null until initView2 assigns it.
        initView2();
        String userID = ContextUtil.getUserId_2();
        if (TextUtils.isEmpty(userID)) {
            WebViewUtils.invokeParamString(webView, "", "splash");
        } else {
            loadJumPage();
        }
        // Runs after loadJumPage, which may already have hidden the title bar. In that case
        // initView neither sets the title nor wires the close button, so the back key is the only
        // way onward.
        initView();



    }

    /**
     * Loads only when the jump type is exactly "1"; any other value leaves the WebView without a
     * page. onCreate calls this only when a user id exists, so the first branch below fills userID
     * and udid stays empty on that path.
     */
    private void loadJumPage() {

        if (!TextUtils.isEmpty(startpageJumptype) && "1".equals(startpageJumptype)) {
            String userID = "";
            String udid = "";
            String token = "";
            title_layout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                userID = ContextUtil.getUserId_2();
            } else if (!TextUtils.isEmpty(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())) {
                udid = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
            // token is always empty here, so the udid parameter is "Gtoken" followed by the device
            // id, if any. For example, with user id u1 the URL becomes the jump URL plus
            // "?username=u1&udid=Gtoken&platform=android".
            startpageJumpurl = startpageJumpurl + "?username=" + userID + "&udid=" + "Gtoken" + token + udid + "&platform=android";
            Logger.t(Tag).i("startpageJumpurl" + startpageJumpurl);
            webView.loadUrl(startpageJumpurl);
        }

    }

    private void initView2() {

        noNet = findViewById(R.id.noNet);
        noNet.findViewById(R.id.reLoad).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        webViewSetting();
        // Page scripts reach the bridge under the name "gztObj". The bridge gets the handler
        // below, and MyWebViewClient gets the same handler plus the no-network view it can show.
        GztInteractJs gztInteractJs = new GztInteractJs(handler, this, webView);
        webView.addJavascriptInterface(gztInteractJs, "gztObj");
        webView.setWebViewClient(new MyWebViewClient(noNet, this, handler));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private void initView() {

        // A hidden title bar means the page was loaded full-screen, so the title text and close
        // button are configured only while the bar is visible.
        if (View.GONE != title_layout.getVisibility()) {
            ((TextView) (findViewById(R.id.title_text))).setText("贵州通");
            findViewById(R.id.close).setOnClickListener(this);
        }
    }

    /**
     * Wide viewport with overview mode fits the page to the screen width. LOAD_NO_CACHE makes
     * every load, including reloads from the no-network button, go to the network.
     */
    private void webViewSetting() {
        WebSettings webSettings = webView.getSettings();
        // 设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置支持javascript,如果不支持则无法获取页面参数
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缓存设置
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                startToNextActivity();
                break;
            case R.id.reLoad:
                // Reloads whatever URL PbocDatas currently holds rather than the jump URL, then
                // hides the no-network overlay.
                webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
                noNet.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * The target comes from the "openRecord" preference, defaulting to an empty string. The intent
     * carries the original open way and the full launching extras. finish() removes this screen,
     * so going back from the next screen does not return here.
     */
    private void startToNextActivity() {
        SpUtils spUtils = SpUtils.getInstance();
        String openRecord = spUtils.getString(getApplicationContext(), "openRecord", "");
        url = IntentFactory.nextActivityUrl(openRecord);
        Intent intent = IntentFactory.newIntent(this, url, openWay, bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回事件
        boolean b = false;
        // Back never just closes this screen. It always moves on through startToNextActivity and
        // consumes the event by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startToNextActivity();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

}
