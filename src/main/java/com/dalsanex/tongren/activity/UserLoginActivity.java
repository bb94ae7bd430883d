/*
 * Validates a phone number and password, runs the login request on a worker thread, and finishes
 * on the main thread through a Handler. login checks the input, disables the button and shows a
 * progress dialog. The worker sends message 1 for result "00", or message 0 with mMessage set
 * otherwise. handleMessage then re-enables the button and either shows the error or stores the
 * login state, opens home or a pending page as needed, and returns RESULT_OK.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.action.UserLogin;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.LocationUtils;
import com.dalsanex.tongren.view.ClearEditText;
import com.dalsanex.tsm.util.CustomProgress;

/**
 * 登录：手机号 + 密码，经 action.UserLogin（user/login）登录。
 * 成功后保存登录信息（ContextUtil.setUserId、Utils.USERNAME、login_config.mindpass；
 * token 与 PINTokenSeed 由 UserLogin 保存），返回打开登录页的界面。
 * 带 extra "url" 时，登录后打开该网页。
 */
public class UserLoginActivity extends Activity implements View.OnClickListener, Handler.Callback {
	private ImageView close;
	private TextView title, register, forget;
	private ClearEditText phone_et, password_et;
	private Button login_btn;
	private Handler handler;
	/**
	 * phone is kept as a field because handleMessage compares and saves the submitted value, not
	 * whatever the input holds later; mMessage carries the error text from the worker to the
	 * Handler.
	 */
	private String url, phone, mMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.title_text);
		phone_et = (ClearEditText) findViewById(R.id.login_phone);
		password_et = (ClearEditText) findViewById(R.id.login_password);
		login_btn = (Button) findViewById(R.id.login_btn);
		register = (TextView) findViewById(R.id.login_register);
		forget = (TextView) findViewById(R.id.login_forget);

		title.setText("登录");
		handler = new Handler(this);
		url = getIntent().getStringExtra("url");
		// 上次登录的手机号
		phone_et.setText(TerminalDataMgr.getCellphone(this));

		close.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register.setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.login_register:
			startActivity(new Intent(this, NRegisterActivity.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		case R.id.login_btn:
			login();
			break;
		default:
			break;
		}
	}

	/** 登录 */
	private void login() {
		phone = phone_et.getText().toString().trim();
		final String pass = password_et.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (phone.length() != 11 || !Utils.isMobileNO(phone)) {
			Toast.makeText(this, "请您输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pass)) {
			Toast.makeText(this, "请您输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays unclickable until handleMessage runs, which blocks a second request
		// while one is in flight.
		login_btn.setClickable(false);
		CustomProgress.showNoTitle(this, "登录中...", false, null);
		final String user = phone;
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserLogin login = new UserLogin(getApplicationContext());
				String res = login.UserLoginStart(user, pass, "0", "", LocationUtils.CITY_NAME,
						TerminalDataMgr.getSEID(), Utils.getImei(getApplicationContext()),
						Utils.createFingerprint(getApplicationContext()), Utils.ip,
						AppUtils.getVersionName(getApplicationContext()));
				// "01" becomes a network message; any other value other than "00" is shown to the
				// user unchanged.
				if (res.equals("00")) {
					handler.sendEmptyMessage(1);
				} else {
					mMessage = res.equals("01") ? "登录失败，请检查网络！" : res;
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		CustomProgress.hideProgress();
		login_btn.setClickable(true);
		switch (msg.what) {
		case 0:
			Toast.makeText(this, mMessage, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// 保存登录用户（退出登录时 SettingActivity 清空这些值）；换了用户时前一用户的积分作废
			SharedPreferences.Editor ed = getSharedPreferences("login_config", MODE_PRIVATE).edit();
			// This comparison must come before ContextUtil.setUserId below, because that call
			// replaces the stored id it reads.
			if (!phone.equals(ContextUtil.getUserId_2())) {
				ed.putString("score", "");
			}
			Utils.USERNAME = phone;
			ContextUtil.setUserId(phone);
			TerminalDataMgr.setLoginSign(true);
			try {
				TerminalDataMgr.setCellphone(this, phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ed.putString("mindpass", "1");
			// commit writes the preferences synchronously, so the login state is stored before the
			// screen finishes.
			ed.commit();
			Toast.makeText(this, "登录成功!", Toast.LENGTH_SHORT).show();
			if (isTaskRoot()) {
				// 从手势页进入时下面没有界面：进主界面
				startActivity(new Intent(this, HomeActivity.class));
			}
			// The pending page starts after HomeActivity, so it lands on top and back leads to
			// home when this screen was the task root.
			if (!TextUtils.isEmpty(url)) {
				// 网页容器 WebViewActivity（按类名打开）
				Intent intent = new Intent();
				intent.setClassName(this, "com.dalsanex.tongren.activity.WebViewActivity");
				intent.putExtra("url", url);
				startActivity(intent);
			}
			// RESULT_OK tells a caller using startActivityForResult that login succeeded; closing
			// with the close button leaves the default cancelled result.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		// Returning false passes the message on to the Handler's own handleMessage, which does
		// nothing for a Handler built from a callback.
		return false;
	}
}
