/*
 * Sends tagged messages to the Logger library only while isTest is true; each call sets the tag
 * with Logger.t before writing the message.
 */
package com.dalsanex.tsm.util;

import com.orhanobut.logger.Logger;

public class LogUtils {
	private static boolean isTest = true;

	public static void logi(String className, String content){
		if(isTest){
			Logger.t(className).i(content);
		}
	}

	public static void loge(String className, String content){
		if(isTest){
			Logger.t(className).i(content);
		}
	}



}
