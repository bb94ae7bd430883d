/*
 * First step of a password reset: checks the phone number, requests an SMS code on a background
 * thread, then passes phone and code to RegisterStepTwoActivity. The worker thread reports through
 * handler: message 0 shows the error kept in mMessage, message 1 starts a countdown that re-posts
 * itself every second and locks the code button. When step two returns RESULT_OK this screen
 * finishes too, and onDestroy drops pending countdown messages.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.action.SMSSend;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.view.ClearEditText;
import com.dalsanex.tsm.util.CustomProgress;

/**
 * 忘记密码第一步：手机号 + 短信验证码（用途 "1"），
 * 再到 RegisterStepTwoActivity（target "1"）设置新密码。
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener, Handler.Callback {
	private static final int REQUEST_STEP_TWO = 1;
	private ClearEditText cellphone_et, valideCode_et;
	private Button valideCode_btn, next_btn;
	private Handler handler;
	/**
	 * Written by the worker thread before it sends message 0, then read in handleMessage.
	 */
	private String mMessage = "";
	/**
	 * One more than the seconds shown, because handleMessage decrements before displaying; reset
	 * to 61 when the countdown ends.
	 */
	private int recLen = 61;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ImageView close = (ImageView) findViewById(R.id.close);
		((TextView) findViewById(R.id.title_text)).setText("忘记登录密码");
		cellphone_et = (ClearEditText) findViewById(R.id.cellphone_et);
		valideCode_et = (ClearEditText) findViewById(R.id.valideCode_et);
		valideCode_btn = (Button) findViewById(R.id.get_valideCode_btn);
		next_btn = (Button) findViewById(R.id.comfirm_btn);
		handler = new Handler(this);
		close.setOnClickListener(this);
		valideCode_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.get_valideCode_btn:
			getValideCode();
			break;
		case R.id.comfirm_btn:
			String phone = cellphone_et.getText().toString().trim();
			String code = valideCode_et.getText().toString().trim();
			// The code itself is not verified here; it travels to step two together with the
			// phone.
			if (!checkPhone(phone)) {
				return;
			}
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请您输入验证码!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, RegisterStepTwoActivity.class);
			intent.putExtra("target", "1");
			intent.putExtra("CellPhone", phone);
			intent.putExtra("ValideCode", code);
			startActivityForResult(intent, REQUEST_STEP_TWO);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast naming the problem and returns false; both the send and the next actions use
	 * it, so the same rules apply to each.
	 */
	private boolean checkPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请您输入手机号码!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (phone.length() != 11 || !Utils.isMobileNO(phone)) {
			Toast.makeText(this, "请您输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 获取短信验证码（签名与注册相同） */
	private void getValideCode() {
		final String phone = cellphone_et.getText().toString().trim();
		if (!checkPhone(phone)) {
			return;
		}
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		CustomProgress.showNoTitle(this, "请稍等...", false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				long timestamp = System.currentTimeMillis();
				// The same timestamp goes into the sign and into the request, so it is taken once
				// and reused.
				String sign = Utils.getMD5("YOUR_SMS_SIGN_KEY" + "&" + phone + "&" + timestamp);
				String res = new SMSSend(getApplicationContext()).smsStasrt(phone, "1", timestamp + "", sign);
				// "00" means sent; "01" becomes a generic failure text, and any other reply is
				// shown as it is.
				if (res.equals("00")) {
					handler.sendEmptyMessage(1);
				} else {
					mMessage = res.equals("01") ? "发送短信失败！" : res;
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			CustomProgress.hideProgress();
			Toast.makeText(this, mMessage, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			CustomProgress.hideProgress();
			// Example: after a send recLen goes from 61 to 60 and the button reads 60 seconds;
			// after 60 ticks it reaches 0, the button is clickable again and recLen is back to 61.
			recLen--;
			if (recLen > 0) {
				valideCode_btn.setText("已发送(" + recLen + "秒)");
				valideCode_btn.setClickable(false);
				handler.sendEmptyMessageDelayed(1, 1000);
			} else {
				valideCode_btn.setText("重新获取");
				valideCode_btn.setClickable(true);
				recLen = 61;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful step two closes this screen; backing out of it keeps the entered phone
		// and code here.
		if (requestCode == REQUEST_STEP_TWO && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued countdown ticks so they do not touch the button after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}
}
