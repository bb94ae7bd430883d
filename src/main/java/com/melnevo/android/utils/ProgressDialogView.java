package com.melnevo.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalsanex.ecash.utils.ProgressDigHelper;

/**
 * The one progress dialog of the payment screens (ecash ProgressDigHelper). hideProgress may be
 * called from a worker thread: the dialog is then closed on the main thread.
 */
public class ProgressDialogView {

	public static void showProgressDialog(Context context, String message) {
		ProgressDigHelper.showProgressDig(context, message);
	}

	public static void hideProgress() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ProgressDigHelper.hideProgress();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ProgressDigHelper.hideProgress();
				}
			});
		}
	}

	public static void setProgressNull() {
		ProgressDigHelper.setProgressNull();
	}
}
