/*
 * Security center menu with three tappable views handled by one shared onClick that switches on
 * the view id. The gesture row opens GestureActivity, the login-password row opens
 * UserModifyPwdActivity, and the close icon finishes the screen. Screens are started without
 * asking for a result, so this screen stays beneath them and is shown again when they close.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsanex.tongren.R;

public class SecurityCenterActivity extends Activity implements View.OnClickListener{
	
	private ImageView close;
	private TextView title;
	private RelativeLayout gesturePass;
	private RelativeLayout changeLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_center);
		
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.title_text);
		gesturePass = (RelativeLayout) findViewById(R.id.gesturePass);
		changeLogin = (RelativeLayout) findViewById(R.id.changeLoginpass);
		
		title.setText("安全中心");
		close.setOnClickListener(this);
		changeLogin.setOnClickListener(this);
		gesturePass.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// Only the three views registered in onCreate reach this listener; any other id falls to
		// default and is ignored.
		switch (view.getId()) {
		case R.id.gesturePass:
			Intent intent = new Intent();
			intent.setClass(this, GestureActivity.class);
			startActivity(intent);
			break;
		case R.id.close:
			this.finish();
			break;
		case R.id.changeLoginpass:
			//密码修改
			Intent intent2 = new Intent(this, UserModifyPwdActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

}
