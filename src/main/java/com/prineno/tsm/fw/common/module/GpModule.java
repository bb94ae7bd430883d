/*
 * Thin adapter that passes HsmCmdInfo fields to a new GP instance for each call. It covers
 * external authentication, session-key encryption of data and of keys, session-key MAC and sub-key
 * derivation. Every call passes the DEK key index and the card init data, and each NoDiv method
 * calls GP's matching NoDisp method.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.log.LogUtil;
import com.prineno.tsm.fw.common.script.GP;

public class GpModule
{
	public String ExtAuth(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		// These info logs need LogUtil to be set up first.
		LogUtil.info("key : " + hsminfo.GetDekKeyIndex(), "GpModule::ExtAuth");
		
		LogUtil.info("cardinit : " + hsminfo.GetCardInit(), "GpModule::ExtAuth");
		
		LogUtil.info("trandom : "  + hsminfo.GetIv() , "GpModule::ExtAuth");
		
		LogUtil.info("header : " + hsminfo.GetCmdHeader(), "GpModule::ExtAuth");
		
		// The IV field supplies the random value here, while ExtAuthNoDiv reads GetRandom instead.
		return gp.ExternalAuth(hsminfo.GetDekKeyIndex(), hsminfo.GetCardInit(), hsminfo.GetIv(), hsminfo.GetCmdHeader());
	}

	public String ExtAuthNoDiv(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.ExternalAuthNoDisp(hsminfo.GetDekKeyIndex(), hsminfo.GetCardInit(), hsminfo.GetRandom(), hsminfo.GetCmdHeader());
	}
	
	public String SessionKeyEnData(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.SessionKeyEnData(hsminfo.GetDekKeyIndex(), hsminfo.GetCardInit(), hsminfo.GetData());
	}
	
	public String SessionKeyEnDataNoDiv(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.SessionKeyEnDataNoDisp(hsminfo.GetDekKeyIndex(), hsminfo.GetCardInit(), hsminfo.GetData());
	}
	
	public String SessionKeyEnKey(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.SessionKeyEnKey(hsminfo.GetDekKeyIndex(), hsminfo.GetCardInit(), hsminfo.GetData());
	}
	
	public String SessionKeyEnKeyNoDiv(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.SessionKeyEnKeyNoDisp(hsminfo.GetDekKeyIndex(), hsminfo.GetCardInit(), hsminfo.GetData());
	}
	
	public String SessionKeyMac(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		// The MAC also uses the DEK key index rather than a separate MAC key.
		return gp.SessionKeyMac(hsminfo.GetDekKeyIndex(),hsminfo.GetCardInit(), hsminfo.GetData());
	}
	
	public String SessionKeyMacNoDiv(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.SessionKeyMacNoDisp(hsminfo.GetDekKeyIndex(),hsminfo.GetCardInit(), hsminfo.GetData());
	}
	
	public String GetSubKey(HsmCmdInfo hsminfo)
	{
		GP gp = new GP();
		
		return gp.GetSubKey(hsminfo.GetDekKeyIndex(),hsminfo.GetCardInit(), hsminfo.getKmcSubkeytype());
	}
}
