/*
 * Sends an HSM command to the Groovy script at index 0. It calls the script method named by
 * GetHsmFuncs with the HsmCmdInfo as the argument and returns the string result.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.hsm.HsmScriptService;
import com.prineno.tsm.fw.common.log.LogUtil;

import groovy.lang.GroovyObject;

public class HsmBrigdeModule
{
	public String CallHsm(HsmCmdInfo hsminfo)
	{
		HsmScriptService script = HsmScriptService.GetInstance();
		
		GroovyObject scr = script.GetStript(0);
		
		if(scr == null)
		{
			LogUtil.error("get hsm script is null ", "HsmBrigdeModule::CallHsm");
			return "";
		}
		
		LogUtil.info("call hsm method : " + hsminfo.GetHsmFuncs(), "HsmBrigdeModule::CallHsm");
		
		String sMsg = (String) scr.invokeMethod(hsminfo.GetHsmFuncs(), hsminfo);
		
		// A missing script and an empty reply both return an empty string, so callers cannot tell
		// the two apart.
		if(sMsg.isEmpty())
		{
			LogUtil.error("invokeMethod "+ hsminfo.GetHsmFuncs() + " is error! ", "HsmBrigdeModule::CallHsm");
			return "";
		}
		
		LogUtil.info("call hsm result : "+ sMsg , "HsmBrigdeModule::CallHsm");
		
		
		return sMsg;
	
	}
}
