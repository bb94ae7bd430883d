/*
 * Shows the registration agreement under a fixed title. A WebView loads the bundled zhuc.html
 * asset with JavaScript enabled and UTF-8 as the default text encoding, and the close icon
 * finishes the activity.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.tongren.R;

public class RegistrationProtocolActivity  extends Activity{
	private WebView webView;
	private ImageView close;
	private TextView title_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_protecol);
		
		webView=(WebView) findViewById(R.id.webView);
		close=(ImageView) findViewById(R.id.close);
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("注册协议");
		webView.getSettings().setJavaScriptEnabled(true);
		// The default encoding applies when the page declares none, so the asset's text is decoded
		// as UTF-8 unless it names its own charset.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl("file:///android_asset/zhuc.html");

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationProtocolActivity.this.finish();
			}
		});
	}

}
