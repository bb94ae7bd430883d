/*
 * Bridges Java to a native library for PBOC card transactions and for key operations such as PIN
 * checks, certificates, signing and ciphering. Each pboc_ native call returns a byte array whose
 * first byte is a status, with zero meaning success. The public wrappers test that byte, decode
 * any length-prefixed payload and store it in the public g_ fields, so a caller must read those
 * fields right after a call and before the next call overwrites them. The wrappers mirror the
 * native steps init, confirm, begin, continue, end and uninit, and this class does not enforce
 * their order.
 */
package com.dalsanex.ecash.pboc;

import java.io.UnsupportedEncodingException;

public class SumaSDlibIC {
	public boolean suma_ICinit;
	static public boolean SumaSD_Inited=false;

	public final Byte ALG_TYPE_MD5 = 0x00,
			ALG_TYPE_SHA1 = 0x01;

	public final int MAX_CER_NUM = 16;
	public final int RSA_KEY_MODULUSBITS = 1024;

	public final int MAX_ISSUER_LEN = 40;

	public final String KEY_ERROR_CODE = "errorCode";
	public final String KEY_COUNT = "count";
	public final String KEY_PUC_AID = "";
	public final String KEY_AID_LEN = "";
	public final String KEY_PUC_APPNAME = "pucAppName";
	public final String KEY_MODE = "mode";

	public final String KEY_LEFT = "pLeft";
	public final String KEY_TYPE = "pType";
	public final String KEY_UP55_DIAGRAM = "pUp55Diagram";
	public final String KEY_UP55_DIAGRAM_LEN = "";
	public final String KEY_PASSWORD = "";
	public final String KEY_RESPONSE = "pResp";
	public final String KEY_RESPONSE_LEN = "pRespLen";


	public final int PBOC_ERR_DEVTRANS_INVALID = -1;
	public final int PBOC_ERR_INIT_FAILED = -2;
	public final int PBOC_ERR_NOT_INIT = -3;
	public final int PBOC_ERR_PARAMETER_INVALID = -4;
	public final int PBOC_ERR_EXEC_FAILED = -5;


	public final int PBOC_ERR_APP_CAN_NOT_SELECT = -6;
	public final int PBOC_ERR_APP_START = -7;
	public final int PBOC_ERR_APP_READ_RECORDS = -8;
	public final int PBOC_ERR_APP_OFFLINE_DATA_VERIFY = -9;
	public final int PBOC_ERR_APP_CONSTRAINT_PROCESS = -10;
	public final int PBOC_ERR_APP_HOLDER_VERIFY = -11;
	public final int PBOC_ERR_APP_GET_INFO = -12;

	public final int PBOC_ERR_APP_VERIFY_OFFLINE_PIN = -13;
	public final int PBOC_ERR_APP_RISK_MANAGE = -14;

	public final int PBOC_ERR_APP_ACTION_ANALYSIS = -15;

	public final int PBOC_ERR_APP_ISSUER_VERIFY = -16;
	public final int PBOC_ERR_APP_END = -17;

	/**
	 * These byte arrays start empty and are passed as they stand by the wrappers: appAid to
	 * confirm, PSE_Path to init, and the two templates to continue and end.
	 */
	byte[] appAid = {};
	byte[] PSE_Path = {};

	byte[] pUp55Template1 = {};
	byte[] pUp55Template2 = {};

	/**
	 * Output state shared between calls: g_SW is set only by Pboc_App_Direct_Command, g_RespLen
	 * and g_Response by Get_Info and Direct_Command, g_Up55Diagram and g_Type by Continue and End,
	 * and g_InfoString by Get_Info.
	 */
	public byte[] g_SW = new byte[2];
	public short g_RespLen;
	public byte[] g_Response = new byte[512];
	public String g_Up55Diagram;
	public String g_InfoString;
	public byte g_Type;

	private native byte[] pboc_app_init(byte[] pse);

	private native byte[] pboc_app_uninit();

	private native byte[] pboc_app_confirm(byte[] aid, long aidLen, byte[] select, long selectLen);

	private native byte[] pboc_app_getlist(long appNameType);

	private native byte[] pboc_app_begin_transaction(byte[] transDate, byte[] transTime, byte[] amount,
			byte[] currencyCode, byte[] merchantName, byte[] merchantLog);

	private native byte[] pboc_app_continue_transaction(byte[] up55Template, long up55TemplateLen);

	private native byte[] pboc_app_end_transaction(long result, byte[] respCode, long respCodeLen, byte[] down55Diagram,
			long down55DiagramLen, byte[] up55Template2, long up55Template2Len);

	private native byte[] pboc_app_get_pinmode();

	private native byte[] pboc_app_verify_offlinepin(byte[] pin);

	private native byte[] pboc_app_get_offlinepininfo();

	private native byte[] pboc_app_get_info(long infoType, long infoID);

	public native byte[] pboc_app_get_log();

	/**
	 * This is static and public, so Tag.PBOCCommand can call it without an instance when no NFC
	 * tag is held.
	 */
	public static native byte[] pboc_app_direct_comm(byte[] command, long commandLen);

	private native long Suma_SDinit();

	private native long Suma_SDuinit();

	public native long SumaSDKey_InitP11();

	public native long SumaSDKey_GenerateRandom(byte[] random, short length);

	public native long SumaSDKey_VerifyPIN(byte[] pin, short data, byte[] infoMsg);

	public native long SumaSDKey_ChangePIN(byte[] oldPIN, short oldPINLen, byte[] newPIN, short newPINLen,
			byte[] infoMsg);

	public native long SumaSDKey_GetCertInfo(byte[] certID, byte[] infoMsg);

	public native long SumaSDKey_GetCert(byte[] certID, short length, byte[] infoMsg, short[] outLen);

	public native long SumaSDKey_GetSecretKeyInfo(byte[] keyID, byte[] infoMsg);

	public native long SumaSDKey_AddCert(byte[] certID, short length, byte[] certValue, short inLen);

	public native long SumaSDKey_DelCert(byte[] certID, short length);

	public native long SumaSDKey_UnblockPIN(byte[] PUK, short pukLen, byte[] newPIN, short newLen, byte[] infoMsg);

	public native long SumaSDKey_GenerateMAC(byte[] data, short dataLen, byte[] macAlg, short macLen, byte[] mac,
			short algLen, byte[] keyID);

	public native long SumaSDKey_RSASign(byte[] in, short inLen, byte sigAlg, byte[] keyID, short keyLen, byte[] outPut,
			short[] outLen);

	public native long SumaSDKey_GenerateCRS(short keyLen, byte symmetricParam,
			byte[] RSAPlainKey, byte RSAPlainKeyLen, byte[] cks, byte cksLen,
			byte[] RSACipherKey, byte RSACipherKeyLen,
			byte[] issuerName, byte issuerLen, byte[] certID, short[] certIDLen,
			byte[] csr, short[] csrLen);

	public native long SumaSDKey_RsaDecrypt(byte[] pin, short pinLen, byte[] keyID, short idLen, byte[] decryptedData,
			short[] dataLen);

	public native long SumaSDKey_CipherData(byte[] in, short inLen, byte[] keyID, short idLen, byte[] out, short[] outLen);

	public native long SumaSDKey_DecipherData(byte[] in, short inLen, byte[] keyID, short idLen, byte[] out,
			short[] outLen);

	public SumaSDlibIC() {
		try {
			System.loadLibrary("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

public boolean Pboc_Init_Connection(){	
	
		byte[] lRet;
		try {
			// An exception from the native call is reported as false, the same as a non-zero
			// status byte.
			lRet = pboc_app_init(PSE_Path);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (0 == lRet[0])
			return true;
		else
			return false;
		
	}

	public boolean Pboc_App_Confirm() {
		// The same AID array is passed both as the AID and as the select data, each with its own
		// length.
		byte[] lRet = pboc_app_confirm(appAid, appAid.length, appAid, appAid.length);
		if (0 == lRet[0])
			return true;
		else
			return false;
	}

	public boolean Pboc_App_Begin_Transation(String transDate, String transTime, String transAmount) throws UnsupportedEncodingException {
		// The currency code and merchant log are sent empty, while date, time and amount are
		// encoded with the platform default charset.
		byte[] pCurrencyCode = {};
		byte[] pMerchantName="示例商户".getBytes("");
		byte[] pMerchantLog = {};
		byte[] lRet=pboc_app_begin_transaction(transDate.getBytes(),
				transTime.getBytes(), 
				transAmount.getBytes(),
				pCurrencyCode, 
				pMerchantName, 
				pMerchantLog);
		if (0 == lRet[0])
			return true;
		else
			return false;
	}

	public boolean Pboc_App_Continue_Transaction() {
		// Clearing first means a failed call leaves null here rather than a diagram from an
		// earlier transaction.
		g_Up55Diagram = null;
		byte[] lRet = pboc_app_continue_transaction(pUp55Template1, pUp55Template1.length);
		byte[] PufogRet;
		if (0 == lRet[0]) {
			// The success layout is status, type byte, two length bytes, then the payload.
			if (lRet.length < 4)
				return false;
			g_Type = lRet[1];
			short lp = (short) ((short) lRet[2] << 8 | lRet[3]);
			lp &= 0x00FF;
			if (lRet.length - 4 < lp)
				return false;
			// The payload is copied out and then hex-encoded into g_Up55Diagram.
			PufogRet = new byte[lp];
			System.arraycopy(lRet, 4, PufogRet, 0, lp);
			g_Up55Diagram = "";
			for (int i = 0; (i & 0x00FF) < (lp & 0xFF); i++) {
				if ((PufogRet[i & 0x00FF] & 0xF0) == 0) {
					// A byte below 0x10 gets a leading zero, so each byte always yields exactly
					// two lowercase hex digits; for example, 0x0A becomes "0a" and 0xDF becomes
					// "df".
					g_Up55Diagram += "0" + Integer.toHexString(PufogRet[i & 0x00FF] & 0x00FF);
				} else {
					g_Up55Diagram += Integer.toHexString(PufogRet[i & 0x00FF] & 0x00FF);
				}
			}
			return true;
		} else
			return false;

	}


	public boolean Pboc_App_End_Transaction(byte[] up55diagram) {
		// The result value 1 and the two-byte response code are fixed and passed to the native end
		// step together with their lengths.
		int lResule = 1;
		byte[] pRespCode = { 0x30, 0x30 };
		g_Up55Diagram = null;
		byte[] lRet = pboc_app_end_transaction(lResule, pRespCode, pRespCode.length, up55diagram, up55diagram.length,
				pUp55Template2, pUp55Template2.length);
		byte[] PufogRet;
		// The status byte is checked only after the length check, so a reply shorter than 4 bytes
		// is rejected without being indexed.
		if (lRet.length < 4 || lRet[0] != 0)
			return false;
		g_Type = lRet[1];
		// The length is read big-endian from unsigned bytes, so 0x01, 0x02 gives 258. Values of
		// 0x8000 and above turn negative when cast to short and are rejected by the next check.
		short lp = (short) ((lRet[2] & 0xFF) << 8 | (lRet[3] & 0xFF));
		if (lp < 0 || lRet.length - 4 < lp)
			return false;
		PufogRet = new byte[lp];
		System.arraycopy(lRet, 4, PufogRet, 0, lp);
		g_Up55Diagram = "";
		for (int i = 0; i < lp; i++) {
			if ((PufogRet[i] & 0xF0) == 0) {
				g_Up55Diagram += "0" + Integer.toHexString(PufogRet[i & 0x00FF] & 0x00FF);
			} else {
				g_Up55Diagram += Integer.toHexString(PufogRet[i & 0x00FF] & 0x00FF);
			}
		}
		// Success here requires more than a zero status: the hex text must also contain this
		// sequence.
		if (g_Up55Diagram.contains("df310520"))
			return true;
		else
			return false;
	}

	public boolean Pboc_App_Get_Info(long infotype, long infoidint) {

		byte[] lRet = pboc_app_get_info(infotype, infoidint);
		if (0 == lRet[0]) {
			if (lRet.length < 3)
				return false;
			// The layout here is status, two big-endian length bytes, then data, so the payload
			// starts at index 3.
			g_RespLen = (short) ((lRet[1] & 0xFF) << 8 | (lRet[2] & 0xFF));
			if (g_RespLen < 0 || lRet.length - 3 < g_RespLen)
				return false;
			// g_Response is replaced with an array of exactly the decoded length, which drops the
			// 512-byte buffer that Direct_Command may reuse.
			g_Response = new byte[g_RespLen];
			System.arraycopy(lRet, 3, g_Response, 0, g_RespLen);
			g_InfoString = "";
			for (int i = 0; i < g_RespLen; i++) {
				if ((g_Response[i] & 0xF0) == 0) {
					g_InfoString += "0" + Integer.toHexString(g_Response[i & 0x00FF] & 0x00FF);
				} else {
					g_InfoString += Integer.toHexString(g_Response[i & 0x00FF] & 0x00FF);
				}
			}
			return true;
		} else
			return false;
	}

	public boolean Pboc_App_Direct_Command(byte[] cmd, long CmdLen) {
		byte[] pbocResp;
		short D1,D2;
		pbocResp = pboc_app_direct_comm(cmd, CmdLen);
		// layout: status, SW1, SW2, length high byte, length low byte, data
		if (0 == pbocResp[0]) {
			if (pbocResp.length < 5)
				return false;
			g_SW[0] = pbocResp[1];
			g_SW[1] = pbocResp[2];
			if((byte) (pbocResp[3]>>7)==255)
			{
				pbocResp[3]&=0x7F;
				D1=(short) (pbocResp[3]+0x80);
			}
			else {
				D1=pbocResp[3];
			}
			// A negative low byte is turned into its unsigned value: 0x85 keeps 0x05 after the
			// mask, and adding 0x80 gives 133.
			if((byte) (pbocResp[4]>>7)==-1)
			{
				pbocResp[4]&=0x7F;
				D2=(short) (pbocResp[4]+0x80);
			}
			else
			{
				D2=pbocResp[4];
			}
			
			g_RespLen = (short) (D1 * 256 + D2);
			// A declared length longer than the data that follows fails the call, and g_SW has
			// already been updated by then.
			if (g_RespLen > pbocResp.length - 5)
				return false;
			// The buffer only grows and is never shrunk. Bytes past g_RespLen may hold data from
			// an earlier reply, so callers must read only g_RespLen bytes.
			if (g_RespLen > g_Response.length) {
				g_Response = new byte[g_RespLen];
			}
			if (g_RespLen > 0) {
				System.arraycopy(pbocResp, 5, g_Response, 0, g_RespLen);
			}
			return true;
		} else
			return false;
	}

	public boolean Pboc_App_Uninit() {
		byte[] lRet = pboc_app_uninit();
		if (0 == lRet[0])
			return true;
		else
			return false;

	}

	public boolean Suma_SD_Init() {
		// A zero return from the native init marks the key library ready in suma_ICinit. Any other
		// value leaves that flag unchanged.
		if (Suma_SDinit() == 0) {
			this.suma_ICinit = true;
			return true;
		}
		return false;
	}

	public boolean Suma_SD_Uninit() {
		if (Suma_SDuinit() == 0) {
			this.suma_ICinit = false;
			return true;
		}
		return false;
	}
}
