/*
 * Settings screen whose two rows open the profile and security screens, plus a logout button that
 * asks for confirmation in a dialog. Confirming clears the user data held in Utils and
 * ContextUtil, stores mindpass as "0" in login_config and closes the screen, while cancelling only
 * dismisses the dialog.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.httputils.Utils;

/**
 * 设置页面
 *
 */
public class SettingActivity extends Activity implements View.OnClickListener{
	private TextView title;
	private ImageView close;
	/**
	 * Parallel to layoutId: entry i is bound to view layoutId[i] in onCreate, so both arrays must
	 * keep the same length.
	 */
	private RelativeLayout[] layout = new RelativeLayout[2];
	private int[] layoutId = {R.id.accountDetails,R.id.securityCenter};
	private Button exti;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		close = (ImageView)findViewById(R.id.close);
		title = (TextView)findViewById(R.id.title_text);
		exti = (Button)findViewById(R.id.exti);
		
		title.setText("设置");
		for (int i = 0; i < layout.length; i++) {
			layout[i] = (RelativeLayout)findViewById(layoutId[i]);
			layout[i].setOnClickListener(this);
		}
		
		close.setOnClickListener(this);
		exti.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.accountDetails:
			//个人资料
			Intent intent2 = new Intent(this,PersonActivity.class);
			startActivity(intent2);
			break;
		case R.id.securityCenter:
			//安全中心
			Intent intent = new Intent(this,SecurityCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.exti:
			extiDialog();
			break;

		default:
			break;
		}

	}

	private void extiDialog(){
		View dialogView = LayoutInflater.from(this).inflate(R.layout.exti_dialog, null);
		dialog = new Dialog(this);
		// The no-title feature must be requested before the dialog gets its content, so this call
		// precedes show and setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setContentView(dialogView);

		TextView sure = (TextView)dialogView.findViewById(R.id.sureExti);
		TextView cancle = (TextView)dialogView.findViewById(R.id.cancleExti);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				//退出时清空全局变量中的用户信息
				Utils.USERNAME = "";
				Utils.BANK_NUM = 0;
				ContextUtil.setUserId("");//登录名置空
				SharedPreferences sp = getSharedPreferences("login_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// commit writes synchronously, so the value is stored before the screen closes.
				ed.putString("mindpass", "0");
				ed.commit();
				dialog.cancel();
				// Only this screen is finished; whatever activity lies beneath it is shown again.
				finish();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
}
