/*
 * Derives working keys from a base key and an initialize-update response (both hex strings), then
 * uses them to build an authentication command, encrypt data or keys, and compute MACs. nType 0, 1
 * and 2 select the encryption, MAC and key-encryption variants. GetSessionKey works in two steps:
 * GetSubKey first diversifies sKmc with response bytes 4–9, then that result encrypts a block
 * built from response bytes 12–13. The NoDisp variants skip the first step and start from sKmc.
 * Failures come back as empty strings, not exceptions, and each public method checks the key
 * before going on.
 */
package com.prineno.tsm.fw.common.script;

public class GP {
	
	public String ExternalAuth(String sKmc,String sInitUpdate,String sTermRand,String sHeader)
	{
		String sEncKey = GetSessionKey(sKmc, sInitUpdate, 0);
		if(sEncKey == null || sEncKey.length()<1)
		{
			System.out.println("Get Enc Session Key Error");
			return "";
		}
		String sMacKey = GetSessionKey(sKmc, sInitUpdate, 1);
		if(sMacKey == null || sMacKey.length()<1)
		{
			System.out.println("Get Mac Session Key Error");
			return "";
		}
		
		System.out.println("Enc Key:****");
		System.out.println("Mac Key:****");
		
		// Hex positions 24–39 are response bytes 12–19; these 8 bytes followed by sTermRand form
		// the input the host cryptogram is computed over.
		String sTempStr = sInitUpdate.substring(24, 40);
		sTempStr += sTermRand;
		
		DesUtil des = new DesUtil();
		String sHostAuth = des.DesEnData(sEncKey, sTempStr, DES_TYPE.DES2_CBC, PADDING.ALLPADDING, "");
		// Only the final 8-byte block (the last 16 hex characters) of the CBC output is kept; in
		// CBC that block depends on every input block.
		sHostAuth = sHostAuth.substring(sHostAuth.length() - 16);
		if(sHostAuth.length()<1 || sHostAuth == null)
		{
			System.out.println("Get HostAuth Error");
			return "";
		}
		// sHeader is used as given, so any length byte must already be in it; the MAC over header
		// plus cryptogram is then appended to form the full command.
		String sAuthData = sHeader + sHostAuth;
		System.out.println("Header:" + sAuthData);
		String sMac = des.Mac(sMacKey, sAuthData, MAC_TYPE.ALG3, "", PADDING.ALLPADDING);
		if(sMac.length()<1 || sMac == null)
		{
			System.out.println("Get Mac Error");
			return "";
		}
		
		return sAuthData + sMac;	
	}
	
	/**
	 * Same as ExternalAuth, except that key derivation starts from sKmc directly and a length byte
	 * is inserted after sHeader.
	 */
	public String ExternalAuthNoDisp(String sKmc,String sInitUpdate,String sTermRand,String sHeader)
	{
		String sEncKey = GetSessionKeyNoDisp(sKmc, sInitUpdate, 0);
		if(sEncKey == null || sEncKey.length()<1)
		{
			System.out.println("Get Enc Session Key Error");
			return "";
		}
		String sMacKey = GetSessionKeyNoDisp(sKmc, sInitUpdate, 1);
		if(sMacKey == null || sMacKey.length()<1)
		{
			System.out.println("Get Mac Session Key Error");
			return "";
		}
		
		System.out.println("Enc Key:****");
		System.out.println("Mac Key:****");
		
		String sTempStr = sInitUpdate.substring(24, 40);
		sTempStr += sTermRand;
		
		DesUtil des = new DesUtil();
		String sHostAuth = des.DesEnData(sEncKey, sTempStr, DES_TYPE.DES2_CBC, PADDING.ALLPADDING, "");
		sHostAuth = sHostAuth.substring(sHostAuth.length() - 16);
		if(sHostAuth.length()<1 || sHostAuth == null)
		{
			System.out.println("Get HostAuth Error");
			return "";
		}
		// Length byte covers the host cryptogram plus the 8-byte MAC
		String sAuthData = sHeader + String.format("%02X",(sHostAuth.length()/2+8)) + sHostAuth;
		// For the usual 16-character cryptogram, the length byte just built is 16/2+8 = 16,
		// written as "10".
		System.out.println("Header:" + sAuthData);
		String sMac = des.Mac(sMacKey, sAuthData, MAC_TYPE.ALG3, "", PADDING.ALLPADDING);
		if(sMac.length()<1 || sMac == null)
		{
			System.out.println("Get Mac Error");
			return "";
		}
		
		return sAuthData + sMac;	
	}
	
	public String SessionKeyEnData(String sKmc,String sInitUpdate,String sData)
	{
		String sEncKey = GetSessionKey(sKmc, sInitUpdate, 0);
		if(sEncKey == null || sEncKey.length()<1)
		{
			return "";
		}
		DesUtil des = new DesUtil();
		// Uses PADDING.ALLPADDING under the encryption key, unlike the key-encryption methods,
		// which use NOPADDING.
		String sEnData = des.DesEnData(sEncKey, sData, DES_TYPE.DES2_CBC, PADDING.ALLPADDING, "");
		if(sEnData.length()<1 || sEnData == null)
		{
			sEnData = "";
		}
		return sEnData;
	}
	
	public String SessionKeyEnDataNoDisp(String sKmc,String sInitUpdate,String sData)
	{
		String sEncKey = GetSessionKeyNoDisp(sKmc, sInitUpdate, 0);
		if(sEncKey == null || sEncKey.length()<1)
		{
			return "";
		}
		DesUtil des = new DesUtil();
		String sEnData = des.DesEnData(sEncKey, sData, DES_TYPE.DES2_CBC, PADDING.ALLPADDING, "");
		if(sEnData.length()<1 || sEnData == null)
		{
			sEnData = "";
		}
		return sEnData;
	}
	
	/**
	 * Uses the nType 2 key in ECB with no padding, so each 8-byte block of sData is encrypted on
	 * its own.
	 */
	public String SessionKeyEnKey(String sKmc,String sInitUpdate,String sData)
	{
		String sDekKey = GetSessionKey(sKmc, sInitUpdate, 2);
		if(sDekKey == null || sDekKey.length()<1)
		{
			return "";
		}
		DesUtil des = new DesUtil();
		String sEnData = des.DesEnData(sDekKey, sData, DES_TYPE.DES2_ECB, PADDING.NOPADDING, "");
		if(sEnData.length()<1 || sEnData == null)
		{
			sEnData = "";
		}
		return sEnData;
	}
	
	public String SessionKeyEnKeyNoDisp(String sKmc,String sInitUpdate,String sData)
	{
		String sDekKey = GetSessionKeyNoDisp(sKmc, sInitUpdate, 2);
		if(sDekKey == null || sDekKey.length()<1)
		{
			return "";
		}
		DesUtil des = new DesUtil();
		String sEnData = des.DesEnData(sDekKey, sData, DES_TYPE.DES2_ECB, PADDING.NOPADDING, "");
		if(sEnData.length()<1 || sEnData == null)
		{
			sEnData = "";
		}
		return sEnData;
	}
	
	/**
	 * MAC of sData under the MAC key, with the same algorithm and padding as the command MAC in
	 * ExternalAuth.
	 */
	public String SessionKeyMac(String sKmc,String sInitUpdate,String sData)
	{
		String sMacKey = GetSessionKey(sKmc, sInitUpdate, 1);
		if(sMacKey == null || sMacKey.length()<1)
		{
			return "";
		}
		DesUtil des = new DesUtil();
		String sMac = des.Mac(sMacKey, sData, MAC_TYPE.ALG3, "", PADDING.ALLPADDING);
		if(sMac.length()<1 || sMac == null)
		{
			sMac = "";
		}
		return sMac;
	}
	
	public String SessionKeyMacNoDisp(String sKmc,String sInitUpdate,String sData)
	{
		String sMacKey = GetSessionKeyNoDisp(sKmc, sInitUpdate, 1);
		if(sMacKey == null || sMacKey.length()<1)
		{
			return "";
		}
		DesUtil des = new DesUtil();
		String sMac = des.Mac(sMacKey, sData, MAC_TYPE.ALG3, "", PADDING.ALLPADDING);
		if(sMac.length()<1 || sMac == null)
		{
			sMac = "";
		}
		return sMac;
	}
	
	// nType: 0 = ENC, 1 = MAC, 2 = DEK
	public String GetSubKey(String sKmc,String sInitUpdate,Integer nType)
	{
		// Builds 16 bytes: response bytes 4–9, a two-byte tag, the same six bytes again and a
		// second tag; for example, nType 1 uses the tags F002 and 0F02.
		String sDivParam = "";
		
		// nType is an Integer, so null throws on unboxing; any value other than 0–2 leaves
		// sDivParam empty.
		switch(nType)
		{
		case 0:
			sDivParam =  sInitUpdate.substring(8, 20);
			sDivParam += "F001";
			sDivParam += sInitUpdate.substring(8, 20);
			sDivParam += "0F01";
			break;
		case 1:
			sDivParam =  sInitUpdate.substring(8, 20);
			sDivParam += "F002";
			sDivParam += sInitUpdate.substring(8, 20);
			sDivParam += "0F02";
			break;
		case 2:
			sDivParam =  sInitUpdate.substring(8, 20);
			sDivParam += "F003";
			sDivParam += sInitUpdate.substring(8, 20);
			sDivParam += "0F03";
			break;
		}
		
		DesUtil des = new DesUtil();
		
		System.out.println("Session Key:" + sDivParam);
		
		// The 16-byte block is exactly two DES blocks, so it is encrypted in ECB under sKmc with
		// no padding.
		return des.DesEnData(sKmc, sDivParam, DES_TYPE.DES2_ECB, PADDING.NOPADDING, "");
	}
	
	public String GetSessionKey(String sKmc,String sInitUpdate,int nType)
	{
		String sDivParam = "";
		
		// If this first diversification step returns nothing, the method stops and returns "".
		String sKey = GetSubKey(sKmc, sInitUpdate,nType);
		if(sKey == null || sKey.length()<1)
		{
			return "";
		}
		
		System.out.println("sub Key:****");
		
		// The block is a two-byte type constant, response bytes 12–13 and twelve zero bytes:
		// 4+4+24 = 32 hex characters, or 16 bytes.
		switch(nType)
		{
		case 0:
			sDivParam =  sInitUpdate.substring(24,28);
			sDivParam  = "0182"+ sDivParam ;
			sDivParam  = sDivParam  +  "000000000000000000000000";
			break;
		case 1:
			sDivParam =  sInitUpdate.substring(24,28);
			sDivParam  = "0101"+ sDivParam ;
			sDivParam  = sDivParam  +  "000000000000000000000000";
			break;
		case 2:
			sDivParam =  sInitUpdate.substring(24,28);
			sDivParam  = "0181"+ sDivParam ;
			sDivParam  = sDivParam  +  "000000000000000000000000";
			break;
		}
		
		DesUtil des = new DesUtil();
		
		System.out.println("Session Key:" + sDivParam);
		
		// CBC over the two blocks under the sub key yields the 16-byte key for this nType.
		return des.DesEnData(sKey,sDivParam, DES_TYPE.DES2_CBC, PADDING.NOPADDING, "");
	}
	
	public String GetSessionKeyNoDisp(String sKmc,String sInitUpdate,int nType)
	{
		String sDivParam = "";
		
		// Same block layout as GetSessionKey, but encrypted under sKmc itself, with no GetSubKey
		// step.
		switch(nType)
		{
		case 0:
			sDivParam =  sInitUpdate.substring(24,28);
			sDivParam  = "0182"+ sDivParam ;
			sDivParam  = sDivParam  +  "000000000000000000000000";
			break;
		case 1:
			sDivParam =  sInitUpdate.substring(24,28);
			sDivParam  = "0101"+ sDivParam ;
			sDivParam  = sDivParam  +  "000000000000000000000000";
			break;
		case 2:
			sDivParam =  sInitUpdate.substring(24,28);
			sDivParam  = "0181"+ sDivParam ;
			sDivParam  = sDivParam  +  "000000000000000000000000";
			break;
		}
		
		DesUtil des = new DesUtil();
		
		System.out.println("Session Key:" + sDivParam);
		
		return des.DesEnData(sKmc,sDivParam, DES_TYPE.DES2_CBC, PADDING.NOPADDING, "");
	}
}
