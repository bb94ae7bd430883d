/*
 * Shows a modal countdown dialog whose number drops once a second and reports progress through a
 * DJSDialogCallback. startTimer() runs a Timer thread that posts message 1 to the handler every
 * second. The handler runs on the thread that created this object, updates the number and decides
 * which callback fires. closeDia() only sets a flag, which the next tick acts on.
 */
package com.melnevo.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DJSDialog {
	// one tick per second: counts down until it runs out or closeDia() was called
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// closeDia() was called, so the timer stops, the dialog is discarded and
					// notif() is reported instead of counting.
					if (flag) {
						timer.cancel();
						timer.purge();
						timer = null;
						setDialog();
						callback.notif();
					}else {
						// timeNum starts at 11 and the first tick comes at once, so ticks show 10
						// down to 0. backSelect() fires on the tick showing 6, about 4 s in, and
						// success() fires on the twelfth tick, about 11 s in, once the count goes
						// below 0.
						timeNum--;
						if(timeNum < 0){
							timer.cancel();
							timer.purge();
							timer = null;
							setDialog();
							callback.success();
						}else{
							dialogTitle.setText(timeNum+"");
							if(timeNum == 6){
								callback.backSelect();
							}
						}
					}
				} catch (Exception e) {
					// Any exception while handling a tick is reported as backSelect().
					callback.backSelect();
				}
				break;
			}
		}
	};
	
	private TextView dialogTitle;
	public static Dialog djsDialog;
	private Timer timer = null;
	/**
	 * Neither this nor flag is reset by showDialog(), so reusing the same object continues from
	 * the earlier count.
	 */
	private int timeNum = 11;
	private DJSDialogCallback callback;
	private boolean flag;
	@SuppressLint("NewApi")
	public void showDialog(Context context, DJSDialogCallback caleback) {
		callback = caleback;
		// A dialog already on screen is discarded and rebuilt; one built but hidden is reused.
		if(djsDialog!=null&&djsDialog.isShowing()){
			setDialog();
		}
		if (djsDialog == null) {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			LinearLayout dialogLayout = new LinearLayout(context);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER_VERTICAL);
			dialogLayout.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams title_lay = new LinearLayout.LayoutParams(
					Comms.px2dip(context, 170), LayoutParams.WRAP_CONTENT);
			title_lay.topMargin = Comms.px2dip(context, 10);
			djsDialog = new Dialog(context);
			djsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			djsDialog.setCanceledOnTouchOutside(false);
			djsDialog.setCancelable(false);
			dialogTitle = new TextView(context);// 显示
			dialogTitle.setText(timeNum+"");
			dialogTitle.setTextSize(35);
			dialogTitle.setGravity(Gravity.CENTER);
			dialogLayout.addView(dialogTitle, title_lay);
			dialogTitle.setTextColor(Color.parseColor("#2d81ec"));
			
			
			TextView text = new TextView(context);// 显示
			text.setTextSize(18);
			text.setGravity(Gravity.CENTER);
			text.setText("处理中...");
			text.setTextColor(Color.parseColor("#FFA7A7A7"));
			LinearLayout.LayoutParams layss = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layss.topMargin = Comms.px2dip(context, 10);
			dialogLayout.addView(text, layss);
			
			LinearLayout.LayoutParams layous = new LinearLayout.LayoutParams(
					Comms.px2dip(context, 170), Comms.px2dip(context, 170));
			layout.addView(dialogLayout,layous);
			djsDialog.setContentView(layout);
		}
		if (context != null) {
			if (((Activity) context).isDestroyed()
					|| ((Activity) context).isFinishing()) {
				// Returning here also skips startTimer(), so no ticks or callbacks follow.
				return;
			}
			djsDialog.setOwnerActivity((Activity) context);
			djsDialog.show();
		}
		startTimer();
	}

	public static void hideDialog() {
		if (djsDialog != null) {
			if (djsDialog.isShowing()) {
				djsDialog.dismiss();
			}
		}
	}

	public static void setDialog() {
		if (djsDialog != null) {
			if (djsDialog.isShowing()) {
				djsDialog.dismiss();
			}
			djsDialog = null;
		}
	}

	private void startTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		// Clearing queued ticks keeps an earlier timer's messages from decrementing the new count.
		handler.removeMessages(1);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	public void closeDia() {
		flag = true;
	}
}
