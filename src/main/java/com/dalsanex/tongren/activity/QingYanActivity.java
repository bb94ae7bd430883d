/*
 * Hosts a WebView that loads the configured page and bridges it to native code. onCreate builds
 * the WebView in code, adds it to the container, applies settings, loads the URL and registers
 * three JavaScript interfaces, named gztPay, motorCity and AndroidWebView. The web client and the
 * bridges post to one shared handler; handlerToDo opens ShareActivity for 1013 and passes every
 * other message to AppUIHelper. onActivityResult returns payment results (request 1) and scan
 * results (request 1009) to the page through the bridge objects.
 */
package com.dalsanex.tongren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.MotorCityJs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.webhelper.MyWebViewClient;

public class QingYanActivity extends AppCompatActivity implements View.OnClickListener {
	FrameLayout webViewContainer;
	private WebView webView;
	private View noNet;
	private Button reLoad;
	/**
	 * Kept as a field so that onActivityResult can hand payment results back to the same bridge
	 * the page calls.
	 */
	private GztPayjs gztPayjs;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handlerToDo(msg);
		}
	};
	private MotorCityJs motorCityJs;
	private NetWorkJs netWorkJs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qing_yan);
		webViewContainer = (FrameLayout) findViewById(R.id.webViewContainer);
		// The WebView is created with the application context, not the activity, and is then
		// placed in the layout container.
		webView = new WebView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webViewContainer.addView(webView);
		noNet = findViewById(R.id.noNet);
		reLoad = (Button) findViewById(R.id.reLoad);
		reLoad.setOnClickListener(this);
		webViewSetting();
		String otherHtmlUrl = ConfigMsg.getInstance().getOtherHtmlUrl();
		webView.loadUrl(otherHtmlUrl);
		// The client gets the noNet view and the handler, so it can show the offline view and post
		// messages to handlerToDo.
		webView.setWebViewClient(new MyWebViewClient(noNet,this,handler));
		gztPayjs = new GztPayjs(this, webView);
		webView.addJavascriptInterface(gztPayjs, "gztPay");
		motorCityJs = new MotorCityJs(this, handler, webView);
		webView.addJavascriptInterface(motorCityJs, "motorCity");
		netWorkJs = new NetWorkJs(getApplication());
		webView.addJavascriptInterface(netWorkJs, "AndroidWebView");
	}

	/**
	 * 1013 opens the share screen; all other message codes go to AppUIHelper with this activity,
	 * the WebView and the handler.
	 */
	private void handlerToDo(Message msg) {
		switch (msg.what) {
		case 1013:
			startActivity(new Intent(this, ShareActivity.class));
			break;

		default:
			AppUIHelper.handlerCommonMessage(msg, this, webView, handler);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付插件结果（请求 1）交回网页
		if (requestCode == 1 && data != null && !TextUtils.isEmpty(data.getStringExtra("return"))) {
			String rCode = data.getStringExtra("return");
			String tradeResult = data.getStringExtra("oderInfo");
			String payType = data.getStringExtra("payType");
			gztPayjs.returnTradeResult(tradeResult, rCode, payType);
			// The same result goes to gztPayjs through both overloads, the second adding the "msg"
			// extra, and then to motorCityJs with rCode passed first.
			gztPayjs.returnTradeResult(tradeResult, rCode, payType, data.getStringExtra("msg"));
			motorCityJs.returnTradeResult(rCode, tradeResult);
		}
		// 扫码结果（请求 1009）交回网页
		if (requestCode == 1009 && data != null && data.getIntExtra("result_type", 0) == 1) {
			// A new PhotoInterJs is created for each scan result instead of reusing a field.
			new PhotoInterJs(handler, webView, this, webView).returnScanResult(data.getStringExtra("result_string"));
		}
	}

	private void webViewSetting() {
		webView.requestFocusFromTouch();
		WebSettings mWebSettings = webView.getSettings();
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebSettings.setAppCachePath(appCachePath);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		/*---------------扩展浏览器大小---------*/
		mWebSettings.setSupportZoom(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		/*----------------扩展浏览器大小-----------*/
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setSupportMultipleWindows(false);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes every load go to the network.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setDatabaseEnabled(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setAllowFileAccess(true);

		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		// This call replaces the path set earlier, so the private "cache" directory is the one in
		// effect.
		mWebSettings.setAppCachePath(appCacheDir);
		mWebSettings.setGeolocationEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		mWebSettings.setGeolocationDatabasePath(dir);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoad:
			// Reload uses PbocDatas' current URL, not the otherHtmlUrl loaded in onCreate.
			webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
			noNet.setVisibility(View.GONE);
			break;
		}
	}
}
