/*
 * Joins tag, byte length (hex characters halved) and value with pipes, e.g. 9F36|2|0012|.
 */
package com.prineno.tsm.fw.common.module;

public class TlvModule {
	public String Format(String t, String v) {
		return t + "|" + Integer.toString(v.length() / 2) + "|" + v + "|";
	}
}
