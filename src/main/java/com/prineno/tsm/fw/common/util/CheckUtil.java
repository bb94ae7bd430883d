/*
 * Null check helpers in which a JSONObject that reports itself as a null object also counts as
 * null, and IsEmpty builds on IsNull.
 */
package com.prineno.tsm.fw.common.util;

import net.sf.json.JSONObject;

public class CheckUtil {

	public static boolean IsNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof JSONObject)
			return ((JSONObject)obj).isNullObject();

		return false;
	}
	
	public static boolean IsEmpty(String obj) {
		if (IsNull(obj))
			return true;

		return obj.isEmpty();
	}	

}
