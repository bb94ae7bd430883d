/*
 * Instance-method wrappers that pass strings straight to the TransUtil conversion helpers, in both
 * directions.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.util.TransUtil;

public class TransModule {
	public String StrToAcsii(String sMsg) {
		return TransUtil.StrToAcsii(sMsg);
	}
	
	public String AcsiiToStr(String sMsg) {
		return TransUtil.ascii2string(sMsg);
	}
}
