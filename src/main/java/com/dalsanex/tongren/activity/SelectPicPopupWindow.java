/*
 * Shows a bottom sheet of photo-source buttons, forwards the choice to the running PersonActivity
 * through its static field, then closes.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalsanex.tongren.R;

/**
 * 头像来源选择（底部弹出）：拍照或相册，交给 PersonActivity.activity.getPhoto(1 拍照 / 2 相册)
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_popup);
		// Pins the window to the bottom edge at full width, so it appears as a sheet rather than a
		// centered dialog.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			if (PersonActivity.activity != null) {
				PersonActivity.activity.getPhoto(1);
			}
			break;
		case R.id.btn_pick_photo:
			if (PersonActivity.activity != null) {
				PersonActivity.activity.getPhoto(2);
			}
			break;
		default:
			break;
		}
		// Every tap, cancel included, closes the sheet; when PersonActivity.activity is null the
		// choice is dropped silently.
		finish();
	}
}
