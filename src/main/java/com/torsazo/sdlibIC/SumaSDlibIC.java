/*
 * Java side of a JNI library that is loaded when an instance is constructed. Each Pboc_ wrapper
 * calls a private native method and treats a first result byte of 0 as success. It then unpacks
 * the rest of the returned array into public fields: g_Type, g_Up55Diagram, g_SW, g_RespLen,
 * g_Response and g_InfoString. Every call overwrites these fields, and callers read them
 * afterwards. Pboc_Init_Connection is marked as the first step, but nothing in this class checks
 * call order, so sequencing rests with the caller. The SumaSDKey_ natives are exposed directly
 * with long results.
 */
package com.torsazo.sdlibIC;

import java.io.UnsupportedEncodingException;

public class SumaSDlibIC {
	
	/**
	 * Set by Suma_SD_Init and cleared by Suma_SD_Uninit, in both cases only on a 0 native result.
	 */
	public boolean suma_ICinit;
    static public boolean SumaSD_Inited = false;

    public final Byte ALG_TYPE_MD5 = (byte) 0x00;
    public final Byte ALG_TYPE_SHA1 = (byte) 0x01;

    // initial state
    public final int MAX_CER_NUM = 16;
    public final int RSA_KEY_MODULUSBITS = 1024;
    public final int MAX_ISSUER_LEN = 40;

    // KEY define
    public final String KEY_ERROR_CODE = "errorCode";
    public final String KEY_COUNT = "count";
    public final String KEY_PUC_AID = "pucAID";
    public final String KEY_AID_LEN = "u32AIDLen";
    public final String KEY_PUC_APPNAME = "pucAppName";
    public final String KEY_MODE = "mode";
    public final String KEY_LEFT = "pLeft";
    public final String KEY_TYPE = "pType";
    public final String KEY_UP55_DIAGRAM = "pUp55Diagram";  // up hex string
    public final String KEY_UP55_DIAGRAM_LEN = "pUp55DiagramLen";
    public final String KEY_PASSWORD = "pSW"; // password hex string
    public final String KEY_RESPONSE = "pResp";
    public final String KEY_RESPONSE_LEN = "pRespLen";

    // ERROR CODE
    public final int PBOC_ERR_DEVTRANS_INVALID       = -1;       // 与设备交互出错
    public final int PBOC_ERR_INIT_FAILED            = -2;       // 初始化失败
    public final int PBOC_ERR_NOT_INIT               = -3;       // 当前还未执行初始化
    public final int PBOC_ERR_PARAMETER_INVALID      = -4;       // 输入参数错误
    public final int PBOC_ERR_EXEC_FAILED            = -5;       // 执行失败
    public final int PBOC_ERR_APP_CAN_NOT_SELECT     = -6;       // 应用不可选择
    public final int PBOC_ERR_APP_START              = -7;       // start错误
    public final int PBOC_ERR_APP_READ_RECORDS       = -8;       // read records错误
    public final int PBOC_ERR_APP_OFFLINE_DATA_VERIFY= -9;       // 脱机数验证错误
    public final int PBOC_ERR_APP_CONSTRAINT_PROCESS = -10;      // 终端风险处理错误
    public final int PBOC_ERR_APP_HOLDER_VERIFY      = -11;      // 持卡人验证错误
    public final int PBOC_ERR_APP_GET_INFO           = -12;      // APP get info错误
    public final int PBOC_ERR_APP_VERIFY_OFFLINE_PIN = -13;      // 脱机pin处理错误
    public final int PBOC_ERR_APP_RISK_MANAGE        = -14;      // 终端风险管理错误
    public final int PBOC_ERR_APP_ACTION_ANALYSIS    = -15;      // 动作分析错误
    public final int PBOC_ERR_APP_ISSUER_VERIFY      = -16;      // 发卡行验证错误
    public final int PBOC_ERR_APP_END                = -17;      // APP transaction end错误

    /**
     * Passed as both the AID and the return-AID buffer to pboc_app_confirm.
     */
    byte[] appAid = {(byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x06};
    //1PAY.SYS.DDF01
    byte[] PSE_Path = {0x31, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31};


    // 继续交易时上送55域的标签列表
    byte[] pUp55Template1 = {(byte) 0x9f, (byte) 0x26, (byte) 0x9f, (byte) 0x27,
            (byte) 0x9f, (byte) 0x10, (byte) 0x9f, (byte) 0x37, (byte) 0x9f, (byte) 0x36,
            (byte) 0x95, (byte) 0x9a, (byte) 0x9c, (byte) 0x9f, (byte) 0x02, 0x5f,
            0x2a, (byte) 0x82, (byte) 0x9f, (byte) 0x1a, (byte) 0x9f, 0x03, (byte) 0x9f,
            0x33, (byte) 0x9f, 0x35, (byte) 0x9f, 0x1e, (byte) 0x84, (byte) 0x9f,
            0x09, (byte) 0x9f, 0x41};

    // 结束交易时上送55域的标签列表
    byte[] pUp55Template2 = {(byte) 0x9f, 0x33, (byte) 0x95, (byte) 0x9f, 0x37,
            (byte) 0x9f, 0x1e, (byte) 0x9f, 0x10, (byte) 0x9f, 0x26, (byte) 0x9f,
            0x36, (byte) 0x82, (byte) 0xdf, 0x31, (byte) 0x9f, 0x1a, (byte) 0x9a};

    /**
     * These fields hold the outputs of the last wrapper call, and each call resets or overwrites
     * them, so read them before the next call.
     */
    public short g_RespLen;
    public byte g_Type;
    public byte[] g_SW = new byte[2];
    /**
     * Starts at 512 bytes. Pboc_App_Get_Info replaces it with an exact-size array, while
     * Pboc_App_Direct_Command only grows it, so bytes past g_RespLen may be left over from an
     * earlier call.
     */
    public byte[] g_Response = new byte[512];
    public String g_Up55Diagram;

    public String g_InfoString;

    /**
     * Loads the native library for this instance, and the native methods below cannot run until
     * this load has succeeded.
     */
    public SumaSDlibIC() {
        try {
            System.loadLibrary("PBOC20DCTerminalIC");
        } catch (Exception ef) {
            ef.printStackTrace();

        }
    }


    public boolean Pboc_Init_Connection() {// 第一步 连接，init
        boolean result = false;
        byte[] android_res;
        try {
            // An exception from the native call is printed and reported as false, since the
            // rethrow is caught immediately.
            android_res = pboc_app_init(PSE_Path);
        } catch (Exception e) {
            try {
                throw e;
            }
            catch (Exception ef) {
                ef.printStackTrace();
                return result;
            }
        }
        // Only the first result byte is read, and 0 means success.
        if((android_res[0]==0))
            result = true;
        return result;
    }

    public boolean Pboc_App_Confirm() {
        byte[] android_res = new byte[4];
        android_res = pboc_app_confirm(appAid, appAid.length, appAid, appAid.length);
        if((android_res[0]==0))
            return true;
        else
            return false;

    }

    public boolean Pboc_App_Begin_Transation(String trans_data,String trans_time,String trans_money) throws UnsupportedEncodingException {

        // Currency code, merchant name and transaction type are fixed. Only date, time and amount
        // come from the caller, converted to bytes in the platform default charset.
        byte[] currencyCode = new byte[] { '0', '1', '5', '6' };
        // Encoding the name in GB2312 is why this method declares UnsupportedEncodingException.
        byte[] merchantName = new String("示例商户").getBytes("gb2312");
        byte[] transType = new byte[] { '6', '0' };
        byte[] android_res = new byte[4];
        android_res = pboc_app_begin_transaction(trans_data.getBytes(), trans_time.getBytes(), trans_money.getBytes(), currencyCode, merchantName, transType);

        if(android_res[0]==0)
            return true;
        else
            return false;
    }

    public boolean Pboc_App_Continue_Transaction() {
        boolean result = false;
        byte[] android_res = new byte[512];
        byte[] Up55Data;
        int temp;
        // Cleared first, so a failed call leaves it null rather than holding the previous text.
        g_Up55Diagram = null;
        android_res = pboc_app_continue_transaction(pUp55Template1, pUp55Template1.length);

        if(android_res[0] == 0) {
            result = true;
            g_Type = android_res[1];
            // The result layout is byte 0 status, byte 1 type, bytes 2 and 3 a length, and data
            // from byte 4. The mask keeps only the low length byte, so at most 255 data bytes are
            // taken; for example, 00 2A gives 42.
            temp = android_res[2]<<8 | android_res[3];
            temp = temp & 0xff;
            Up55Data = new byte[temp];
            System.arraycopy(android_res, 4, Up55Data, 0, temp);
            g_Up55Diagram = "";
            // Each byte becomes two lowercase hex digits, and a byte below 0x10 gets a leading 0.
            // For example, 0x0A gives "0a" and 0x9F gives "9f".
            for(int i=0;i<(temp& 0xff);i++)
            {
                if((Up55Data[i& 0xff] & 0xf0)==0)
                {
                    g_Up55Diagram += '0';
                    g_Up55Diagram += Integer.toHexString(Up55Data[i& 0xff] & 0xff);
                }
                else{
                    g_Up55Diagram += Integer.toHexString(Up55Data[i& 0xff] & 0xff);
                }
            }
        }
        return result;
    }

    // 结束交易，g_Type 保存操作结果类型，g_Up55Diagram 保存上送55域数据
    public boolean Pboc_App_End_Transaction(byte[] up55Data) {
        byte[] responseCode = new byte[] { '0', '0' };
        byte[] android_res = new byte[4096];

        g_Up55Diagram = null;
        
        // Passes authorisation status 1, response code '0','0', the caller's field 55 data and the
        // tag list pUp55Template2.
        android_res = pboc_app_end_transaction(1, responseCode, responseCode.length, up55Data, up55Data.length, pUp55Template2, pUp55Template2.length);
        if (android_res[0] != 0)
            return false;

        g_Type = android_res[1];
        // Both length bytes are masked here, so the full unsigned 16-bit length is used. For
        // example, 01 04 gives 260, and the result must then hold 264 bytes.
        int temp = (android_res[2] & 0xff)<<8 | (android_res[3] & 0xff);
        byte[] Up55Data = new byte[temp];
        System.arraycopy(android_res, 4, Up55Data, 0, temp);
        int i=0;
        g_Up55Diagram = "";
        for (i=0;i<temp;i++)
        {
            if((Up55Data[i] & 0xf0)==0)
            {
                g_Up55Diagram += '0';
                g_Up55Diagram += Integer.toHexString(Up55Data[i& 0xff] & 0xff);
            }
            else{
                g_Up55Diagram += Integer.toHexString(Up55Data[i& 0xff] & 0xff);
            }
        }

        // Returns true only when the hex text contains "df310520". A 0 status without it still
        // sets g_Type and g_Up55Diagram but returns false.
        return g_Up55Diagram.contains("df310520");
    }

    private native byte[] pboc_app_uninit();

    public boolean Pboc_App_Get_Info(long cmdid, long cmdlen) {
        boolean result = false;
        byte[] android_res = new byte[512];
        short temp;
        android_res = pboc_app_get_info(cmdid, cmdlen);

        if(android_res[0] == 0)
        {
            result = true;
            // The layout here is byte 0 status, bytes 1 and 2 an unsigned big-endian length, and
            // data from byte 3. For example, 00 10 gives 16 bytes.
            temp = (short)((android_res[1] & 0xff)<<8 | (android_res[2] & 0xff));
            g_RespLen = temp;
            // Replaced with an array of exactly the reported length.
            g_Response = new byte[g_RespLen];
            System.arraycopy(android_res, 3, g_Response, 0, g_RespLen);

            int i = 0;
            // Hex-encoded the same way as the field 55 text.
            g_InfoString = "";
            for (i = 0; i < g_RespLen; i++) {
                if ((g_Response[i] & 0xf0) == 0) {
                    g_InfoString += '0';
                    g_InfoString += Integer.toHexString(g_Response[i & 0xff] & 0xff);
                } else {
                    g_InfoString += Integer.toHexString(g_Response[i & 0xff] & 0xff);
                }
            }
        }

        return result;
    }

//APP直接命令传送
public boolean Pboc_App_Direct_Command(byte[] Cmd, long CmdLen) {
        boolean result = false;
        byte[] android_res = new byte[512];
        short bvByte1;
        short bvByte2;

        // The layout is byte 0 status, bytes 1 and 2 the card status word, bytes 3 and 4 the
        // response length, and data from byte 5.
        android_res = pboc_app_direct_comm(Cmd, CmdLen);
        if (android_res[0] == 0) {
            result = true;
            g_SW[0] = android_res[1];
            g_SW[1] = android_res[2];

            // Converts a signed byte to the range 0 to 255. For example, 0x9C is -100, shifting
            // gives -1, masking leaves 0x1C (28), and adding 128 gives 156. Non-negative bytes
            // pass through unchanged.
            if((byte)(android_res[3]>>7) == -1) {
                android_res[3] &= 0x7f;
                bvByte1 =(short) (android_res[3] + 128);
            }
            else
                bvByte1 =(short) (android_res[3]);

            if((byte)(android_res[4]>>7) == -1) {
                android_res[4] &= 0x7f;
                bvByte2 =(short) (android_res[4] + 128);
            }
            else
                bvByte2 =(short) (android_res[4]);
            // The two length bytes are read big-endian, so 0x01 and 0x04 give 260.
            g_RespLen = (short)(bvByte1*256 + bvByte2);

            if (g_RespLen>g_Response.length) {
                g_Response = new byte[g_RespLen];
            }
            // A zero length copies nothing and leaves g_Response holding its earlier contents.
            if (g_RespLen>0) {
                System.arraycopy(android_res, 5, g_Response, 0, g_RespLen);
            }
        }

        return result;
    }
    public boolean Pboc_App_Uninit() {
        byte[] android_res = new byte[4];
        android_res = pboc_app_uninit();

        // Only the first byte of the native result is read.
        return android_res[0]==0;
    }

    public boolean Suma_SD_Init() {

        // The native code must be exactly 0; any other value returns false and leaves suma_ICinit
        // unchanged.
        if (Suma_SDinit() ==0x00) {
            suma_ICinit = true;
            return true;
        }
        return false;

    }

    public boolean Suma_SD_Uninit() {

        if (Suma_SDuinit() ==0x00) {
            suma_ICinit = false;
            return true;
        }
        return false;

    }


    /**
     * Each private pboc_app_ native returns a byte array whose first byte is the status, and the
     * wrappers above define the rest of each layout.
     */
    native private long Suma_SDinit();
    native private long Suma_SDuinit();
    native private byte[] pboc_app_getlist(long startopt);
    native private byte[] pboc_app_init(byte[] pucpsename);
    native private byte[] pboc_app_begin_transaction(byte[] pucdata, byte[] puctime, byte[] puccashvalue, byte[] puccurr_code, byte[] pucnamref, byte[] pucmertype);
    native private byte[] pboc_app_confirm(byte[] pucaid, long puclen, byte[] pucretaid, long puretlen);
    native private byte[] pboc_app_continue_transaction(byte[] pucin55data, long puclen);
    native private byte[] pboc_app_end_transaction(long ucauthorizestatus, byte[] pucin39data, long puertlen, byte[] pucin55dat, long ucfields55len, byte[] puctlvlist,long ercelen);
    /**
     * Public and static, so it can be called without an instance, in which case g_SW and
     * g_Response are not updated.
     */
    public static native byte[] pboc_app_direct_comm(byte[] cmd, long len);
    native private byte[] pboc_app_get_info(long infotype, long infoprop);
    public native byte[] pboc_app_get_log();
    native private byte[] pboc_app_get_pinmode();
    native private byte[] pboc_app_verify_offlinepin(byte[] expin);
    native private byte[] pboc_app_get_offlinepininfo();

    /**
     * These natives return a long code instead of a status-prefixed array, and calling them
     * updates none of the wrapper fields.
     */
    public native long  SumaSDKey_InitP11();
	public native long  SumaSDKey_GenerateRandom(byte[] pData, short dataLen);
    public native long  SumaSDKey_VerifyPIN(byte[] pucPIN, short PINLen, byte[] pucResiPIN);
    public native long  SumaSDKey_ChangePIN(byte[] pucOldPIN, short OldPINLen, byte[] pucNewPIN, short NewPINLen, byte[] pucResiPIN);
	public native long SumaSDKey_UnblockPIN(byte[] pucPUK, short PUKLen, byte[] pucNewPIN,short NewPINLen, byte[] pucResiPUK);
	public native long SumaSDKey_GetCert(byte[] pucCertID, short CertIDLen, byte[] pucCert, short[] pCertLen);	
	public native long SumaSDKey_AddCert(byte[] pucCert, short CertLen, byte[] pucCertID, short CertIDLen);	
	public native long SumaSDKey_DelCert(byte[] pucCertID, short CertIDLen);	
	public native long SumaSDKey_GetCertInfo(byte[] pucCert, byte[] pCertInfo);	
	public native long SumaSDKey_GetSecretKeyInfo(byte[] pucKeyID, byte[] pKeyInfo);	
	public native long SumaSDKey_RSASign(byte[] pucData, short DataLen, byte DataHashAlgorithm, byte[] pucPriKeyID, short PriKeyIDLen, byte[] pucSignatureData, short[] pSignatureLen);	
	public native long SumaSDKey_GenerateCRS(short ubVersion, byte ubAlgorithm, byte[] pucPubKeyID, byte ubPubKeyIDLen, byte[] pucPriKeyID, byte ubPriKeyIDLen, byte[] pCSRContextInfo, byte ubCSRContextInfoLen, byte[] pCSRExtensionInfo, byte ubCSRExtensionInfoLen, byte[] pucCSRData, short[] pCSRLen, byte[] pucSignatureData, short[] pSignatureLen);	
	public native long SumaSDKey_GenerateMAC(byte[]  pucData, short DataLen, byte[] pucKeyID, short KeyIDLen, byte[]  pInitVector, short InitVectorLen, byte[] pucResData);	
	public native long SumaSDKey_CipherData(byte[]  pucData, short DataLen, byte[] pucKeyID, short KeyIDLen, byte[] pucResultData, short[] pResultLen);	
	public native long SumaSDKey_DecipherData(byte[] pucData, short DataLen, byte[] pucKeyID, short KeyIDLen, byte[] pucResultData, short[] pResultLen);	
	public native long SumaSDKey_RsaDecrypt(byte[] pucData, short DataLen, byte[] pucKeyID, short KeyIDLen, byte[] pucRes, short[] pResLen);	
}
