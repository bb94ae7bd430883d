/*
 * Checks the old and new passwords locally and sends the change for the user in Utils.USERNAME on
 * a worker thread. The result comes back on the main thread through a Handler, and the screen
 * closes only on success.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.action.ChangePassWord;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.view.ClearEditText;
import com.dalsanex.tsm.util.CustomProgress;

/**
 * 修改登录密码：原密码 + 两次新密码，经 action.ChangePassWord（user/change_pin）修改当前用户的密码
 */
public class UserModifyPwdActivity extends Activity implements View.OnClickListener, Handler.Callback {
	private ClearEditText old_pwd_et, new_pwd_et, confirm_pwd_et;
	private Button comfirm_btn;
	private Handler handler;
	private String mMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_modify_pwd);
		((TextView) findViewById(R.id.title_text)).setText("修改登录密码");
		findViewById(R.id.close).setOnClickListener(this);
		old_pwd_et = (ClearEditText) findViewById(R.id.old_pwd_et);
		new_pwd_et = (ClearEditText) findViewById(R.id.new_pwd_et);
		confirm_pwd_et = (ClearEditText) findViewById(R.id.confirm_pwd_et);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		comfirm_btn.setOnClickListener(this);
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.comfirm_btn:
			change();
			break;
		default:
			break;
		}
	}

	private void change() {
		final String oldPwd = old_pwd_et.getText().toString();
		final String newPwd = new_pwd_et.getText().toString();
		String confirmPwd = confirm_pwd_et.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(this, "请输入原密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Length is the only rule applied to the new password here; an empty entry fails it as
		// well.
		if (newPwd.length() < 6) {
			Toast.makeText(this, "请您输入6-20位新密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The order of checks decides the message: a short password is reported before a mismatch,
		// and a mismatch before reuse of the old password.
		if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(this, "输入的密码不一致!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPwd.equals(oldPwd)) {
			Toast.makeText(this, "新密码不能与原密码相同!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays unclickable until handleMessage runs, preventing a second request while
		// one is pending.
		comfirm_btn.setClickable(false);
		CustomProgress.showNoTitle(this, "修改中...", false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Utils.USERNAME is the phone that UserLoginActivity stores on login, so the
				// change applies to the logged-in account.
				String res = new ChangePassWord(getApplicationContext()).ChangePassWordStart(Utils.USERNAME, oldPwd, newPwd);
				// Example: "00" succeeds; "01" shows 网络错误; "05" shows 修改失败(05).
				if (res.equals("00")) {
					handler.sendEmptyMessage(1);
				} else {
					// ChangePassWord 失败时返回应答码而不是描述
					mMessage = res.equals("01") ? "网络错误" : "修改失败(" + res + ")";
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		CustomProgress.hideProgress();
		comfirm_btn.setClickable(true);
		if (msg.what == 1) {
			Toast.makeText(this, "密码修改成功!", Toast.LENGTH_SHORT).show();
			// On success the screen closes; on failure it stays open so the user can correct the
			// input and retry.
			finish();
		} else {
			Toast.makeText(this, mMessage, Toast.LENGTH_SHORT).show();
		}
		// Returning false passes the message on to the Handler's own handleMessage, which is empty
		// for a Handler built from a callback.
		return false;
	}
}
