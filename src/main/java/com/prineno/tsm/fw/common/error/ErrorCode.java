package com.prineno.tsm.fw.common.error;

import java.lang.reflect.Field;

/**
 * Refer to the list of error code.
 * error code is like CD001_001_0001, segment by "_"
 *CD [001] [001] [0001]
 *CD 系统代码
 *[001] 业务代码
 *[001] 模块代码
 *[0001] 错误代码
 */
public class ErrorCode {
	public static String CD001_001_0001 = "get personal data is error .";
	public static String CD001_001_0002 = "get personal script is null .";
	public static String CD001_001_0003 = "req step greater than max step .";
	public static String CD001_001_0004 = "can not get cmds .";
	/**
	 * Looks up the message by field name, so a code such as "CD001_001_0003" must match a declared
	 * field exactly.
	 */
	public static String GetError(String sErrorCode){
		String sErrorMsg = "unknown error";
		ErrorCode err = new ErrorCode();
		try{
			Field fd = ErrorCode.class.getDeclaredField(sErrorCode);
			fd.setAccessible(true);
			// Any exception, including a null or unknown code, is dropped by the return in
			// finally, so callers always get a String: the field text or "unknown error".
			sErrorMsg =(String) fd.get(err);
		}catch(NoSuchFieldException e){
			e.printStackTrace();
		}catch(SecurityException e){
			e.printStackTrace();
		}finally{
			return sErrorMsg;
		}
	}
}
