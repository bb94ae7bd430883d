/*
 * Shows a push message's web page in a WebView, under a title chosen from the push type. onCreate
 * reads the three extras and sets the title through titleOf. It loads the url only when it is
 * non-empty, after pageUrl may have appended the user. Links clicked in the page load in the same
 * WebView, and the back key walks the WebView history before it closes the screen. titleOf is
 * static so NotificationActivity reuses the same mapping from type to title.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;

/**
 * Shows the page of a push message (NotifacationMsgListActivity, NotificationActivity).
 * Extras: "url" the page, "type" the push type (bean.PushBean: "01" 云卡通知, "02" 语音播报,
 * "03" 建议箱, else 消息通知) giving the title, "urlType" "1" for a page of the app's own
 * server that needs the user: username and platform are added to the url, as WelcomeLinkActivity
 * does for a start page of jump type "1".
 */
public class LookNotificationMgsActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_notification);
        String type = getIntent().getStringExtra("type");
        String urlType = getIntent().getStringExtra("urlType");
        String url = getIntent().getStringExtra("url");

        ((TextView) findViewById(R.id.title_text)).setText(titleOf(type));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.lookWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every followed link inside this WebView
                // instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(pageUrl(url, urlType));
        }
    }

    /**
     * A null or unknown type falls through to the generic title; calling equals on the literal
     * keeps a null type from throwing.
     */
    static String titleOf(String type) {
        if ("01".equals(type)) {
            return "云卡通知";
        } else if ("02".equals(type)) {
            return "语音播报";
        } else if ("03".equals(type)) {
            return "建议箱";
        }
        return "消息通知";
    }

    private String pageUrl(String url, String urlType) {
        if (!"1".equals(urlType)) {
            return url;
        }
        String userId = ContextUtil.getUserId_2();
        return url + (url.contains("?") ? "&" : "?") + "username=" + (userId == null ? "" : userId)
                + "&platform=android";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen only once the WebView has no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
