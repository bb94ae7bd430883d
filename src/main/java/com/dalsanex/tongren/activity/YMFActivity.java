/*
 * Hosts a payment web page, given by the "url" extra, in a WebView built in code. Page scripts can
 * reach GztPayjs under the name "gztPay", and the user agent is tagged with ";gztUCP". When a
 * launched activity returns with data, onActivityResult turns its "return" code into a success or
 * error value. It passes that value, with the stored user id, back to the page through GztPayjs.
 */
package com.dalsanex.tongren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.base.BaseActivity;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.utils.LogUtils;

public class YMFActivity extends BaseActivity {
    private RelativeLayout Rl_webview;
    private WebView webView;
    private GztPayjs gztPayjs;
    private String userAgent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymf);
        init();
    }

    private void init() {
        Rl_webview = (RelativeLayout) findViewById(R.id.Rl_webview);
        // The WebView is created in code and added to Rl_webview with match-parent size, so it
        // fills that container.
        webView = new WebView(this);
        //给webview设置一个布局
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        Rl_webview.addView(webView);
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        gztPayjs = new GztPayjs(this,webView);
        webView.addJavascriptInterface(gztPayjs, "gztPay");

        String url = getIntent().getStringExtra("url");
        // Appends a marker to the default user agent, so a default agent ending in "Mobile
        // Safari/537.36" is sent as "Mobile Safari/537.36;gztUCP".
        userAgent = ua +  ";gztUCP";
        Logger.t("GAO").i("ua" + ua);
        Logger.t("GAO").i("userAgent" + userAgent);
        webSettings.setUserAgentString(userAgent);
        LogUtils.logi("GAO", "url: " + url);
        webView.loadUrl(url);
        // Loading each URL in the same view and returning true keeps payment navigation inside
        // this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. Neither requestCode nor resultCode is checked, so any
        // returning activity that supplies data is handled here.
        if (data == null) {
            return;
        } else {

            String rCode = data.getStringExtra("return");
            Logger.t("YMFActivity").i("rCode: " + rCode);
            String tradeResult ;
            String tradeNo = data.getStringExtra("oderInfo");
            String payType = data.getStringExtra("payType");
            // An empty or unrecognised code matches none of the branches below, so nothing is
            // reported to the page and the code is only logged.
            if (TextUtils.isEmpty(rCode)) {
                //未知
            }
            /** 交易成功 **/

            if("2".equals(rCode)) {
               // Code "2" reports "success". The "oderInfo" extra is read only for the log line.
               tradeResult = data.getStringExtra("oderInfo");
                gztPayjs.returnYMFTradeResult("success", ContextUtil.getUserId_2());
                LogUtils.logi("YMFActivity", "tradeResult 2: " + tradeResult);
            }
            /** 交易失败 **/
            else if("0".equals(rCode)) {
                tradeResult = data.getStringExtra("oderInfo");
                gztPayjs.returnYMFTradeResult("error", ContextUtil.getUserId_2());
                LogUtils.logi("YMFActivity", "tradeResult 0: " + tradeResult);
            }
            /** 未知 **/
            else if("1".equals(rCode)) {
                // Code "1" reports "error" just like code "0", so the page receives the same value
                // for both.
                tradeResult = data.getStringExtra("oderInfo");
                gztPayjs.returnYMFTradeResult("error", ContextUtil.getUserId_2());
                LogUtils.logi("YMFActivity", "tradeResult 1: " + tradeResult);
            }
            Logger.t("YMFActivity").i("rcode" + rCode);
        }
    }
}
