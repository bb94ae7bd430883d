/*
 * Unlocks the app with a drawn gesture pattern and falls back to password login. onCreate wires
 * the pattern view: a matching pattern opens HomeActivity with this intent's extras and finishes;
 * a wrong one shows a toast and marks the pattern as an error. onStart checks whether a pattern is
 * stored. If none is stored, the no-password link leads to UserLoginActivity. Otherwise the
 * pattern view is shown and the link is hidden.
 */
package com.dalsanex.tongren.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;

public class GestureLoginActivity extends Activity{
	private LocusPassWordView lpwv;
	private String imei,uuid,path;
	Button btn_login_pwd;
	private Toast toast;
	GestureLoginActivity thisActivity;
	String hmessage ="";
	/**
	 * Reuses one Toast and only changes its text, so quick repeated messages replace each other
	 * instead of queueing.
	 */
	private void showToast(CharSequence message) {
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
	/**
	 * Shows whatever hmessage holds when any message arrives; the message's own contents are
	 * ignored.
	 */
	Handler nhHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showToast(hmessage);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_login_activity);
		lpwv = (LocusPassWordView)findViewById(R.id.mLocusPassWordView);
		btn_login_pwd = (Button) findViewById(R.id.btn_login_pwd);
		btn_login_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GestureLoginActivity.this,UserLoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so Back from the login screen does not return
				// here.
				finish();
			}
		});
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				if (lpwv.verifyPassword(mPassword)) {
					Intent intent = new Intent();
					intent.setClass(GestureLoginActivity.this, HomeActivity.class);
					// Forwards the extras this screen was started with, so HomeActivity receives
					// them as if started directly.
					if (getIntent().getExtras() != null) {
						intent.putExtras(getIntent().getExtras());
					}
					startActivity(intent);
					finish();
				} else {
					showToast("密码输入错误,请重新输入");
					lpwv.markError();
				}
			}
		});
	}

	@Override
    protected void onStart() {
        super.onStart();
        View noSetPassword = findViewById(R.id.tvNoSetPassword);
        TextView toastTv = (TextView)findViewById(R.id.login_toast);
        // This runs on every onStart, so the screen reflects a pattern stored or cleared while the
        // activity was stopped.
        if (lpwv.isPasswordEmpty()) {
        	noSetPassword.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(GestureLoginActivity.this,UserLoginActivity.class);
    				startActivity(intent);
    				finish();
    			}
    		});
        } else {
        	toastTv.setText("请输入手势密码");
        	lpwv.setVisibility(View.VISIBLE);
        	noSetPassword.setVisibility(View.GONE);
        }
       
    }
   
    @Override
    protected void onStop() {
        super.onStop();
    }
}
