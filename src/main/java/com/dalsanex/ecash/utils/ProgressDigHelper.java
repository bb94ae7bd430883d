/*
 * Keeps one static ProgressDialog, which these methods show, hide and finally drop.
 */
package com.dalsanex.ecash.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 
 *         进度条提示类
 */
public class ProgressDigHelper {
	private static ProgressDialog m_pProgressDialog = null;

	/**
	 * 展示进度条
	 * @param e 环境句柄
	 * @param szData  显示内容
	 */
	public static void showProgressDig(Context e, String szData) {
		LogUtils.logi("MainActivity::showProgressDig", "szData:  "+szData);
	    if( m_pProgressDialog != null)
	    	m_pProgressDialog.dismiss();
	    // The dialog is built only once, with the first Context; later calls reuse it and only
	    // change the message until setProgressNull clears it.
	    if (m_pProgressDialog == null) {
	    	
	    	m_pProgressDialog = new ProgressDialog(e, ProgressDialog.THEME_TRADITIONAL);
	        m_pProgressDialog.setCanceledOnTouchOutside(false);
	    }
	    m_pProgressDialog.setMessage(szData);
	    // The Context must be an Activity or the cast throws; a finishing Activity gets no dialog.
	    Activity a = ((Activity) e);
		if (!a.isFinishing())
			m_pProgressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	public static void hideProgress() {
	    if (m_pProgressDialog != null) {
	        m_pProgressDialog.dismiss();
	    }
	}

	/**
	 * Only drops the reference without dismissing, so the next show builds a dialog on the new
	 * Context.
	 */
	public static void setProgressNull() {
	    if (m_pProgressDialog != null) {
	        m_pProgressDialog = null;
	    }
	}
}
