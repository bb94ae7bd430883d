/*
 * Shows a full-screen page built in code, with screenshots blocked: a coloured title bar holding a
 * back image and fixed title text, above a WebView that loads the "url" intent extra. The page can
 * be closed in two ways. Tapping the back image, whose id is 110, is routed to onClick. Page
 * script can also call gztSdk.close(). Both paths end in finish(). The whole layout is built once
 * in onCreate. If the asset read fails, no content view is set.
 */
package com.melnevo.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevo.android.utils.Comms;

import java.io.IOException;
import java.io.InputStream;

/**
* 标题栏加网页,网页可通过js关闭页面
*/
public class DoubtActivity extends Activity implements OnClickListener{
	
	/**
	 * Read once in onCreate from the "url" extra; if the extra is absent this stays null and is
	 * still handed to loadUrl.
	 */
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature request must precede setContentView, which runs at the end of initView.
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		// On an IOException the trace is only printed and setContentView is skipped, so the
		// activity shows an empty window.
		try {
			initView();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title bar is added to the vertical layout before the WebView, which is what places it
	 * above the page.
	 */
	@SuppressLint("NewApi") private void initView() throws IOException {
		
		//布局
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.parseColor(Comms.white));
        
        	/**--------title layout--------*/
		LinearLayout.LayoutParams  params0 = new LinearLayout.LayoutParams(
				  LayoutParams.MATCH_PARENT, Comms.px2dip(DoubtActivity.this, 50));
		
		RelativeLayout title = new RelativeLayout(this);
		title.setBackgroundColor(Color.parseColor("#10aae6"));

		RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Comms.px2dip(
				this.getApplicationContext(), 20));
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView close = new ImageView(this);
		// The back image is decoded from the app assets; a missing file throws the IOException
		// that aborts the rest of initView.
		InputStream path = this.getAssets().open("image/back_img.png");
    	Bitmap bm = BitmapFactory.decodeStream(path);
		close.setImageBitmap(bm);
		// onClick matches this same literal id, so change both together.
		close.setId(110);

		close.setPadding(Comms.px2dip(this.getApplicationContext(), 5), 0, Comms.px2dip(this.getApplicationContext(), 15), 0); //设置内边距

		close.setOnClickListener(this);

		title.addView(close, relate1);

		RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView title_text = new TextView(this);
		title_text.setText("银行卡类型");
		title_text.setTextSize(18);
		title_text.setTextColor(Color.parseColor("#ffffff"));
		title.addView(title_text, relate2);
		ll.addView(title, params0);
		/**--------title layout end------*/
		
		/**-------- title below content */
		LinearLayout.LayoutParams  textLayout = new LinearLayout.LayoutParams(
				  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// These margins are raw pixel values, while the title sizes go through Comms.px2dip.
		textLayout.setMargins(10, 10, 10, 10); //边距
		WebView webview = new WebView(this);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
        WebSettings webSetting = webview.getSettings(); 
        webSetting.setJavaScriptEnabled(true); 
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); 
        webSetting.setAllowFileAccess(true); 
        webSetting.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS); 
        webSetting.setBuiltInZoomControls(false); 
        
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
        
        // These repeat earlier settings. setUseWideViewPort(false) runs after the earlier true
        // call, so the wide viewport ends up off.
        webSetting.setSupportZoom(false); 
        webSetting.setBuiltInZoomControls(false); 
        webview.getSettings().setUseWideViewPort(false); 
        
        // Setting any WebViewClient keeps link navigation inside this WebView instead of passing
        // it to another app.
        webview.setWebViewClient(new MyWebViewClient());
        // Exposes the object to page script as gztSdk; on API 17 and later only
        // @JavascriptInterface methods are reachable from it.
        webview.addJavascriptInterface(new SDKJavaScriptLocalObj(), "gztSdk");
        webview.loadUrl(url);
		/**--------over---- */ 
		ll.addView(webview, textLayout);
		setContentView(ll);
	}
	/**
	 * Both overrides only delegate to the superclass.
	 */
	class MyWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }
    }
	
	final class SDKJavaScriptLocalObj
    {
        SDKJavaScriptLocalObj()
        {
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void close(){
        	// Called from page script as gztSdk.close(); it ends the activity just as the back
        	// image does.
        	DoubtActivity.this.finish();
        }
    }

	@Override
	public void onClick(View v) {
		// Only the back image, id 110, closes the page; any other view id is ignored.
		switch (v.getId()) {
		case 110:
			finish();
			break;
		default:
			break;
		}
	}
}
