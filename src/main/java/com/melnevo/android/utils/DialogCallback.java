package com.melnevo.android.utils;

/** The two buttons of UnifiedDialog. */
public interface DialogCallback {
	void sureBut();

	void cancelBut();
}
