package com.melnevo.android.utils;

/** The row chosen in a list dialog (CouponDialog). */
public interface ListViewCallback {
	void selectItim(int posion);
}
