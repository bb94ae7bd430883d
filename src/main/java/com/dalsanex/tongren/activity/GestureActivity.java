/*
 * Lets the user set a gesture password by drawing the same pattern twice, or turn it off. Each
 * finished drawing from LocusPassWordView goes to onGesture, where firstPassword holds the first
 * attempt between draws; a matching second draw stores its MD5 under GESTURE_PASSWORD and switches
 * the gesture flag on. The close action clears both and is shown only when a password already
 * exists.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.cpf.TerminalDataMgrTools;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.gesture.LocusPassWordView;

/**
 * 设置手势密码：绘制两次相同的图案（至少连 4 个点）后保存，
 * 保存方式与 GestureLoginActivity 校验的一致（TerminalDataMgr.open_gesture + LocusPassWordView.GESTURE_PASSWORD 下的 MD5）。
 * 已设置时标题栏右侧可关闭手势密码。
 */
public class GestureActivity extends Activity implements View.OnClickListener {
	private static final int MIN_POINTS = 4;
	private LocusPassWordView lpwv;
	private TextView tip, ritgh_text;
	/** 第一次绘制的图案，null 表示还在第一步 */
	private String firstPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		((TextView) findViewById(R.id.title_text)).setText("手势密码");
		findViewById(R.id.close).setOnClickListener(this);
		lpwv = (LocusPassWordView) findViewById(R.id.gesture_view);
		tip = (TextView) findViewById(R.id.gesture_tip);
		ritgh_text = (TextView) findViewById(R.id.ritgh_text);
		ritgh_text.setText("关闭");
		ritgh_text.setOnClickListener(this);
		ritgh_text.setVisibility(lpwv.isPasswordEmpty() ? View.GONE : View.VISIBLE);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				onGesture(password);
			}
		});
	}

	/** 一次绘制完成 */
	void onGesture(String password) {
		// A too-short draw leaves firstPassword as it is, so it does not undo a first step already
		// done.
		if (password.length() < MIN_POINTS) {
			tip.setText("至少连接" + MIN_POINTS + "个点，请重新绘制");
			lpwv.markError();
			return;
		}
		if (firstPassword == null) {
			firstPassword = password;
			tip.setText("请再次绘制手势密码");
			return;
		}
		// A mismatch drops the first draw, so the user starts again from step one rather than
		// redrawing only the second.
		if (!firstPassword.equals(password)) {
			firstPassword = null;
			tip.setText("两次绘制不一致，请重新绘制");
			lpwv.markError();
			return;
		}
		// The hash is saved before the flag is turned on, so an exception while saving leaves
		// gesture login off.
		try {
			TerminalDataMgrTools.setPrefenceString(this, LocusPassWordView.GESTURE_PASSWORD, Utils.getMD5(password));
			TerminalDataMgr.open_gesture(this, true);
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "手势密码设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.ritgh_text:
			// Turns the flag off before clearing the hash; the screen finishes even when either
			// step throws.
			try {
				TerminalDataMgr.open_gesture(this, false);
				TerminalDataMgrTools.setPrefenceString(this, LocusPassWordView.GESTURE_PASSWORD, "");
				Toast.makeText(this, "手势密码已关闭", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		default:
			break;
		}
	}
}
