/*
 * Derives per-transaction keys from a card number and amount and uses them to compute or check a
 * MAC and to encrypt or decrypt text. GetMainKey hashes PAN plus amount with SHA_1; GetMacKey and
 * GetPinKey each take a 32-character slice of that hash, encrypt the amount with it, and keep 32
 * characters of the result as a key. The public methods feed those keys to DesUtil. Every failure
 * returns "" or false instead of throwing.
 */
package com.prineno.common;

public class CipherUtil {

	public static String CipherMac(String sPAN, String sMoney, String sMacData, String sIv)
	{
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney) || TransUtil.IsEmpty(sMacData)) return "";
		String sMacKey = GetMacKey(sPAN,sMoney);
		if(TransUtil.IsEmpty(sMacKey)) return "";
		DesUtil des = new DesUtil();
		// Only the first 16 characters of the MAC key are used, and only the first 16 characters
		// of the result are returned; a shorter result gives "".
		String sRes = des.Mac(sMacKey.substring(0,16), sMacData, MAC_TYPE.ALG1, sIv, PADDING.ALLPADDING);
		if(TransUtil.IsEmpty(sRes)) return "";
		if(sRes.length() < 16) return "";
		return sRes.substring(0,16);		
	}
	
	public static boolean CheckMac(String sPAN, String sMoney, String sMacData, String sIv, String sMac)
	{
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney) || TransUtil.IsEmpty(sMacData) || TransUtil.IsEmpty(sMac)) return false;
		String sMacKey = GetMacKey(sPAN,sMoney);
		if(TransUtil.IsEmpty(sMacKey)) return false;
		DesUtil des = new DesUtil();
		String sRes = des.Mac(sMacKey.substring(0,16), sMacData, MAC_TYPE.ALG1, sIv, PADDING.ALLPADDING);
		if(TransUtil.IsEmpty(sRes)) return false;
		// sMac must equal the whole des.Mac output, without the 16-character cut that CipherMac
		// applies.
		return sRes.equals(sMac);
	}
	
	public static String EnData(String sPAN, String sMoney, String sEnData)
	{
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney) || TransUtil.IsEmpty(sEnData)) return "";
		String sPinKey = GetPinKey(sPAN,sMoney);
		if(TransUtil.IsEmpty(sPinKey)) return "";
		DesUtil des = new DesUtil();
		// The text is turned into bytes with the platform default charset and hex-encoded before
		// encryption; DeData reverses both steps.
		String sRes = des.DesEnData(sPinKey, TransUtil.Bytes2HexString(sEnData.getBytes()), DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
		if(TransUtil.IsEmpty(sRes)) return "";
		return sRes;		
	}
	
	public static String DeData(String sPAN, String sMoney, String sDeData)
	{
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney) || TransUtil.IsEmpty(sDeData)) return "";
		String sPinKey = GetPinKey(sPAN,sMoney);
		if(TransUtil.IsEmpty(sPinKey)) return "";
		DesUtil des = new DesUtil();
		String sRes = des.DesDeData(sPinKey, sDeData, DES_TYPE.DES2_ECB,"",PADDING.ALLPADDING);
		if(TransUtil.IsEmpty(sRes)) return "";
		return new String(TransUtil.HexString2Bytes(sRes));		
	}
	
	protected static String GetMacKey(String sPAN, String sMoney)
	{
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney)) return "";
		String sMainKey = GetMainKey(sPAN,sMoney);
		if(TransUtil.IsEmpty(sMainKey)) return "";		
		// Uses hash characters 0 to 32; GetPinKey uses 8 to 40, so the two keys share 24
		// characters of the source hash.
		String sKey = sMainKey.substring(0, 32);
		DesUtil des = new DesUtil();
		String sRes = "";
		// Amounts shorter than 16 characters add a second block, the encryption of
		// des.negate(sMoney), so the result can reach the 32 characters kept below.
		if(sMoney.length() < 16)
		{
			sRes = des.DesEnData(sKey, sMoney, DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
			sRes += des.DesEnData(sKey, des.negate(sMoney), DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
		}else{
			sRes = des.DesEnData(sKey, sMoney, DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
		}
		if(TransUtil.IsEmpty(sRes)) return "";
		if(sRes.length() < 32) return "";
		return sRes.substring(0,32);		
	}

	protected static String GetPinKey(String sPAN, String sMoney)
	{
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney)) return "";

		String sMainKey = GetMainKey(sPAN,sMoney);
		if(TransUtil.IsEmpty(sMainKey)) return "";
		
		String sKey = sMainKey.substring(8, 40);
		DesUtil des = new DesUtil();
		String sRes = "";
		if(sMoney.length() < 16)
		{
			sRes = des.DesEnData(sKey, sMoney, DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
			sRes += des.DesEnData(sKey, des.negate(sMoney), DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
		}else{
			sRes = des.DesEnData(sKey, sMoney, DES_TYPE.DES2_ECB, PADDING.ALLPADDING,"");
		}
		if(TransUtil.IsEmpty(sRes)) return "";
		if(sRes.length() < 32) return "";
		return sRes.substring(0,32);
	}
	
	protected static String GetMainKey(String sPAN, String sMoney)
	{
		String sRes = "";
		if(TransUtil.IsEmpty(sPAN) || TransUtil.IsEmpty(sMoney)) return "";
		DesUtil des = new DesUtil();
		sRes = des.SHA_1(sPAN + sMoney);
		if(TransUtil.IsEmpty(sRes)) return "";
		// Any hash that is not exactly 40 characters is treated as failure, which also protects
		// the substring(8, 40) call in GetPinKey.
		if(sRes.length() != 40) return "";
		return sRes;
	}
}
