/*
 * Manages a WebView's page lifecycle: http and https navigations stay in the same view, page
 * starts are turned into numbered Handler messages by exact URL, and load errors swap the WebView
 * for a no-network view. onReceivedError, doUpdateVisitedHistory and onPageFinished share two
 * fields, so the first finished page after a history update shows either the WebView or the
 * no-network view and then resets them. An optional loading dialog is dismissed when a page
 * finishes or fails, ADFilterTool hits get an empty response, and any SSL error cancels the load.
 */
package com.dalsanex.tongren.webhelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;
import com.dalsanex.ecash.utils.LogUtils;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.utils.ADFilterTool;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.WebViewUtils;

public class MyWebViewClient extends WebViewClient{
    /**
     * Holds the URL from the last doUpdateVisitedHistory; non-null means onPageFinished still has
     * to choose between the WebView and notNet, after which it is cleared.
     */
    private String doUpdateVisitedHistory = null;
    /**
     * Stays false after onReceivedError until an onPageFinished that follows a history update
     * consumes it and sets it back to true.
     */
    private boolean isSuccessReLoad = true;
    private Context context;
    private View notNet;
    private Handler handler;
    private String Tag = "MyWebViewClient";
    /**
     * Null when the two-argument constructor is used, so noShow() then does nothing.
     */
    private ProgressDialog progressDialog;

    public MyWebViewClient(View notNet, Context context){
        this.notNet = notNet;
        this.context = context;
    }

    /**
     * Shows a cancelable loading dialog at once, so the Context must be able to host a dialog; the
     * Handler receives page-start messages.
     */
    public MyWebViewClient(View notNet, Context context, Handler handler){
        this.notNet = notNet;
        this.context = context;
        this.handler = handler;
        progressDialog = ProgressDialog.show(context, null, "加载中...", false, true);
    }

    /**
     * Always returns true, so the WebView never navigates by itself: http and https URLs are
     * loaded into the same view, and any other scheme, such as tel:, is dropped.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview_report, String url){
        Logger.t(Tag).i("url" + url);
        if (url.startsWith("http:") || url.startsWith("https:")) {
            webview_report.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);
        Logger.t("gao").i("onPageStarted");
        Logger.i("onPageStarted url  "+url);
        // Acts only on web URLs and only when a Handler was given; the switch compares the whole
        // URL, so a different query string or a trailing slash falls to the default and sends 898.
        if (url.startsWith("http:") || url.startsWith("https:")) {
        if (handler != null){
            switch (url){
                case "https://front.pay.example/qpayIscroll/CBD/static/index.html?platform=android":
                    // Messages are queued in order, so the handler gets the page's own code before
                    // 887; every listed page except the distribute page also sends 887.
                    handler.obtainMessage(992).sendToTarget();   // 创意云
                    handler.obtainMessage(887).sendToTarget();
                    Logger.t("GAO").i("CREATIVECLOUD");
                    break;
                case "https://front.pay.example/app/index/finance0101version.html?channel=zunyi":
                    handler.obtainMessage(991).sendToTarget();// 金融服务
                    handler.obtainMessage(887).sendToTarget();
                    Logger.t("GAO").i("FINANCIAL");
                    break;
                case "https://front.pay.example/app/index/serviceBar.html?channel=zunyi":
                    handler.obtainMessage(993).sendToTarget();// 客服
                    handler.obtainMessage(887).sendToTarget();
                    Logger.t("GAO").i("CUSTOMERSERVICE");
                    break;
                case "https://front.pay.example/app/index/account.html":
                    handler.obtainMessage(994).sendToTarget(); // 我的
                    handler.obtainMessage(887).sendToTarget();
                    Logger.t("GAO").i("MIME");
                    break;
                case "https://front.pay.example/app/index/distribute.html":
                    handler.obtainMessage(995).sendToTarget(); // 推广营销
                    break;
                case "https://front.pay.example/app/index/index.html":
                    handler.obtainMessage(899).sendToTarget();
                    handler.obtainMessage(887).sendToTarget();
                    Logger.t("GAO").i("MAINMODULE");
                    break;
                default:
                    handler.obtainMessage(898).sendToTarget();
                    Logger.t("GAO").i("MAINSECONDARYPAGE");
                    break;
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url){
        super.onPageFinished(webView, url);
        ConfigMsg.getInstance().setRefreshBannerUrl(url);

        LogUtils.logi("MyWebViewClient","onPageFinished: ");
        // 调用页面中的 finishLoad()
        String name = "finishLoad()";
        WebViewUtils.invokeParamVoid(webView,name);
        // Visibility is decided only for loads that went through doUpdateVisitedHistory: after an
        // error sets isSuccessReLoad false, the next history update stores its URL, and this
        // finish shows notNet, hides the WebView, and resets both fields.
        if (doUpdateVisitedHistory != null){
            if (isSuccessReLoad){
                LogUtils.logi("MyWebViewClient","onPageFinished: success");
                notNet.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }else {
                LogUtils.logi("MyWebViewClient","onPageFinished: fail ");
                notNet.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
            isSuccessReLoad = true;
            doUpdateVisitedHistory = null;
        }
        noShow();
    }

    /**
     * Hides the WebView behind notNet at once, stores the failing URL in PbocDatas, and clears the
     * page state in ConfigMsg and in shared preferences under pageState, then marks the next
     * history-driven finish as failed.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl){
        super.onReceivedError(webView, errorCode, description, failingUrl);
        LogUtils.logi("MyWebViewClient","onReceivedError: "+failingUrl);
        notNet.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        PbocDatas.getInstance().setCurrentUrl(failingUrl);
        ConfigMsg.getInstance().setPageState("");
        SpUtils.getInstance().save(context,"pageState","");

        isSuccessReLoad = false;
        noShow();
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload){
        super.doUpdateVisitedHistory(webView, url, isReload);
        LogUtils.logi("MyWebViewClient","doUpdateVisitedHistory: ");
        doUpdateVisitedHistory = url;
    }

    @Override
    public void onFormResubmission(WebView webView, Message dontResend, Message resend){
        super.onFormResubmission(webView, dontResend, resend);
        LogUtils.logi("MyWebViewClient","onFormResubmission: ");
    }

    @Override
    public void onLoadResource(WebView webView, String url){
        super.onLoadResource(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url){
        String urlString = url.toLowerCase();
        if (ADFilterTool.hasAd(context, urlString)){
            // Matching uses the lowercased URL; a response with null MIME type, encoding and data
            // makes the WebView treat the blocked resource as empty instead of fetching it.
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(webView, url);
    }

    /**
     * Calls only super, whose default forwards main-frame errors to the older onReceivedError
     * overload above.
     */
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError){
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    /**
     * Cancelling means a page with any certificate error never loads.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError){
        sslErrorHandler.cancel();
    }

    /**
     * Dismisses only a dialog that is still showing, so the second of onReceivedError and
     * onPageFinished for one load does nothing.
     */
    private void noShow() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
