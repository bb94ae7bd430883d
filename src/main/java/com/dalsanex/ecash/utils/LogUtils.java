/*
 * Wraps Log.i and Log.e with a fixed prefix on every tag; nothing is logged while isTest is false.
 */
package com.dalsanex.ecash.utils;

import android.util.Log;

/**
 * 
 * 
 * 日志打印类
 * 
 */
public class LogUtils {
	private static boolean isTest = true; // 是否打印日志

	public static void logi(String tag, String msg) {
		if (isTest)
			Log.i("eacshApp  " + tag, msg);
	}

	public static void loge(String tag, String msg) {
		if (isTest)
			Log.e("eacshApp  " + tag, msg);
	}


}
