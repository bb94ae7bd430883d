package com.melnevo.android.utils;

/** Events of the DJSDialog countdown: ran out, closed by closeDia, time to query the order. */
public interface DJSDialogCallback {
	void success();

	void notif();

	void backSelect();
}
