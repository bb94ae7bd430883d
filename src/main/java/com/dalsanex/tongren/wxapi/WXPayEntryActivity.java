/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the launching intent to
 * IWXAPI.handleIntent, which calls onResp back with the result. onResp forwards type-5 responses
 * to the static GZTPayActivity.activity and closes this screen in every case.
 */
package com.dalsanex.tongren.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnevo.android.GZTPayActivity;
import com.melnevo.android.utils.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat brings the result of a payment (it looks for it in the app package's wxapi): the
 * result code goes to the running checkout (GZTPayActivity.wxNotice), then this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// handleIntent returns false when the intent holds nothing for the SDK, and the screen
		// then closes at once instead of staying open and empty.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5 && GZTPayActivity.activity != null) {
			GZTPayActivity.activity.wxNotice(resp.errCode);
		}
		finish();
	}
}
