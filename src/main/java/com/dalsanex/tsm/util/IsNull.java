/*
 * Returns true for null or empty strings; a string of spaces counts as not empty.
 */
package com.dalsanex.tsm.util;

public class IsNull {

	public static boolean isNull(String str) {
		if(str == null){
			return true;
		}else{
			return str.isEmpty();
		}
	}

}
