/*
 * Asks whether payment was completed in a modal dialog built in code and reports the answer to the
 * caller's Handler as an empty message: 14 for the not-paid button, 13 for the paid button. The
 * Dialog is kept in the static hintDialog field. Every showDialog() call rebuilds it, so its
 * buttons use the handler just passed. hideDialog() only hides it, while setDialog() also drops
 * it.
 */
package com.melnevo.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HintDialog {
	/**
	 * Null until the first showDialog() and after setDialog(); otherwise it holds the last dialog
	 * built, shown or not.
	 */
	public static Dialog hintDialog;

	@SuppressLint("NewApi")
	public static void showDialog(Context context,final Handler handler) {
		// Any earlier dialog is dismissed and cleared, so it is rebuilt below with this context
		// and handler.
		if (hintDialog != null) {
			if (hintDialog.isShowing()) {
				hintDialog.dismiss();
			}
			hintDialog = null;
		}
		// Always true after the block above, so the layout is built on every call.
		if (hintDialog == null) {
			LinearLayout dialogLayout = new LinearLayout(context);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			dialogLayout.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams title_lay = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 80));
			hintDialog = new Dialog(context);
			hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			hintDialog.setCanceledOnTouchOutside(false);
			// Back and outside touches are ignored, so the dialog closes only through a button or
			// hideDialog()/setDialog().
			hintDialog.setCancelable(false);
			TextView dialogTitle = new TextView(context);// 显示
			dialogTitle.setText("您是否已经完成支付?");
			dialogTitle.setTextSize(18);
			dialogTitle.setGravity(Gravity.CENTER);
			dialogLayout.addView(dialogTitle, title_lay);
			dialogTitle.setTextColor(Color.parseColor(Comms.titleTextcolor));
			View view_merchants = new View(context);
			view_merchants.setBackgroundColor(Color.parseColor(Comms.lineColor));
			dialogTitle.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams lineb = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 0.6F));
			dialogLayout.addView(view_merchants, lineb);
			LinearLayout layout = new LinearLayout(context);
			TextView cancle = new TextView(context);
			cancle.setText("未支付");// 设置按钮文本
			cancle.setTextColor(Color.parseColor(Comms.titleTextcolor));
			cancle.setGravity(Gravity.CENTER);
			cancle.setTextSize(15);
			cancle.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams cancleLay = new LinearLayout.LayoutParams(
					0, Comms.px2dip(context, 50));
			cancleLay.weight = 1;
			layout.addView(cancle, cancleLay);
			View viewLine = new View(context);
			viewLine.setBackgroundColor(Color.parseColor(Comms.lineColor));
			LinearLayout.LayoutParams linec = new LinearLayout.LayoutParams(
					Comms.px2dip(context, 0.6F), LayoutParams.MATCH_PARENT);
			layout.addView(viewLine, linec);
			TextView srue = new TextView(context);
			srue.setText("支付完成");// 设置按钮文本
			srue.setTextSize(15);
			srue.setGravity(Gravity.CENTER);
			srue.setTextColor(Color.parseColor("#10aae6"));
			srue.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams sureLay = new LinearLayout.LayoutParams(
					0, Comms.px2dip(context, 50));
			sureLay.weight = 1;// 权重
			layout.addView(srue, sureLay);

			LinearLayout.LayoutParams layss = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 50));
			dialogLayout.addView(layout, layss);
			
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissed before the message is sent; the dialog stays in hintDialog until
					// the next showDialog() or setDialog().
					hintDialog.dismiss();
					handler.sendEmptyMessage(14);
				}
			});
			
			srue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same order as the other button: dismiss, then post 13, which the handler
					// receives later through its own message queue.
					hintDialog.dismiss();
					handler.sendEmptyMessage(13);
				}
			});
			hintDialog.setContentView(dialogLayout);
		}
		// context must be an Activity, as it is cast without a check; if it is finishing or
		// destroyed, the fresh dialog is built but not shown.
		if (context != null) {
			if (((Activity) context).isDestroyed()
					|| ((Activity) context).isFinishing()) {
				return;
			}
			hintDialog.setOwnerActivity((Activity) context);
			hintDialog.show();
		}
	}

	/**
	 * Hides without discarding; the next showDialog() still replaces it.
	 */
	public static void hideDialog() {
		if (hintDialog != null) {
			if (hintDialog.isShowing()) {
				hintDialog.dismiss();
			}
		}
	}

	/**
	 * Dismisses and clears the field, though the next showDialog() rebuilds the dialog either way.
	 */
	public static void setDialog() {
		if (hintDialog != null) {
			if (hintDialog.isShowing()) {
				hintDialog.dismiss();
			}
			hintDialog = null;
		}
	}
}
