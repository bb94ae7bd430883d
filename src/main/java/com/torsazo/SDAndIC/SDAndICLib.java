/*
 * Wraps a card reader's payment-application calls in methods that return booleans, byte arrays or
 * record lists. One shared instance comes from getSDAndICLibInstance. Each public method forwards
 * to a private delegate and checks the returned byte array, where a first byte of 0 means success.
 * Several methods return only a flag and leave their data in shared public fields (g_Type,
 * g_Up55Diagram, g_InfoString, g_Response, g_RespLen, g_SW). A caller reads those fields after a
 * true result, before the next call overwrites them. The steps follow a card transaction: connect
 * and confirm, begin, continue, end, then uninit.
 */
package com.torsazo.SDAndIC;

import com.quarotor.pay.pulgin.dataUtil.ConversionTools;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgrTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDAndICLib
{
	public final byte CARD_TYPE_SD = (byte)0x00;
	public final byte CARD_TYPE_IC = (byte)0x01;
	public final byte ALG_TYPE_MD5  = (byte)0x00;
	public final byte ALG_TYPE_SHA1  = (byte)0x01;
	public	static	final	long	PBOC_APP_BANK_ACCOUNT_INFO			=2;
	public	static	final	long	PBOC_APP_CARD_SERIAL				=3;
	public	static	final	long	PBOC_APP_TERMINAL_CHIP_SERIAL		=4;
	/**
	 * Holds the single instance, created on the first call to getSDAndICLibInstance.
	 */
	private	static	SDAndICLib SDAndICLibInstance = null;
	public final	int MAX_CER_NUM					= 16;	
	public final	int RSA_KEY_MODULUSBITS			= 1024;
	public final	int MAX_ISSUER_LEN				= 40;	
	public static boolean SumaSD_Inited		= false;	
	/**
	 * Set to true by Suma_SD_Init and to false by Suma_SD_Uninit, each only on a zero result.
	 */
	public boolean suma_ICinit=false;	
	public final	String KEY_ERROR_CODE			= "errorCode";	
	public final	String KEY_COUNT				= "count";	
	public final	String KEY_PUC_AID				= "";	
	public final	String KEY_AID_LEN				= "";	
	public final	String KEY_PUC_APPNAME			= "pucAppName";	
	public final	String KEY_MODE					= "mode";	
	public final	String KEY_LEFT					= "pLeft";	
	public final	String KEY_TYPE					= "pType";	
	public final	String KEY_UP55_DIAGRAM			= "pUp55Diagram";	
	public final	String KEY_UP55_DIAGRAM_LEN		= "";	
	public final	String KEY_PASSWORD				= "";	
	public final	String KEY_RESPONSE				= "pResp";
	public final	String KEY_RESPONSE_LEN			= "pRespLen";		
	public final	int	PBOC_OK							= 0;
	public final	int	PBOC_ERR_DEVTRANS_INVALID		= -1;
	public final	int	PBOC_ERR_INIT_FAILED			= -2;
	public final	int	PBOC_ERR_NOT_INIT				= -3;
	public final	int	PBOC_ERR_PARAMETER_INVALID		= -4;
	public final	int	PBOC_ERR_EXEC_FAILED			= -5;
	public final	int	PBOC_ERR_APP_CAN_NOT_SELECT		= -6;
	public final	int	PBOC_ERR_APP_START				= -7;
	public final	int	PBOC_ERR_APP_READ_RECORDS		= -8;
	public final	int	PBOC_ERR_APP_OFFLINE_DATA_VERIFY= -9;
	public final	int	PBOC_ERR_APP_CONSTRAINT_PROCESS	= -10;
	public final	int	PBOC_ERR_APP_HOLDER_VERIFY		= -11;
	public final	int	PBOC_ERR_APP_GET_INFO			= -12;
	public final	int	PBOC_ERR_APP_VERIFY_OFFLINE_PIN	= -13;
	public final	int	PBOC_ERR_APP_RISK_MANAGE		= -14;
	public final	int	PBOC_ERR_APP_ACTION_ANALYSIS	= -15;
	public final	int	PBOC_ERR_APP_ISSUER_VERIFY		= -16;
	public final	int	PBOC_ERR_APP_END				= -17;	
		
	byte[] appAid= new byte[]{(byte) 0xa0, 00, 00, 03,0x33,01,0x01	,06};
	
	 byte[] PSE_Path = new byte[]{};
	 String temp="";
	 byte [] pUp55Template1 =ConversionTools.stringToByteArr(temp);
	 /**
	  * Empty array passed as the up-55 template by Pboc_App_Continue_Transaction and
	  * Pboc_App_End_Transaction, so the length they pass is 0.
	  */
	 byte [] pUp55Template2 =new byte[]{};
	 
		/**
		 * Two status bytes copied from bytes 1 and 2 of a successful Direct_Command_To_Card
		 * result.
		 */
		public byte[] g_SW=new byte[2];
		/**
		 * Payload buffer. Pboc_App_Get_Info replaces it with an array of exact size, and
		 * Direct_Command_To_Card only enlarges it. Its length can exceed the valid data, so read
		 * g_RespLen instead.
		 */
		public byte[] g_Response=new byte[512];
		public byte g_Type;
		public short g_RespLen;
		public String g_InfoString;
		public String g_Up55Diagram;

		/**
		 * Returns the shared instance, creating it on the first call; every later call returns
		 * that same object.
		 */
		public static	SDAndICLib getSDAndICLibInstance()
	{
			if (SDAndICLibInstance==null)
			{
				try
		        {
		        	// the native library is replaced by its Java stand-in (SDAndICNative)
		        }catch (Exception e)
		        {
		            return null;
		        }
				SDAndICLibInstance=new SDAndICLib();
				
			}
			return SDAndICLibInstance;
	}
	
	/**
	 * A non-zero result returns false and leaves suma_ICinit as it was.
	 */
	public	boolean Suma_SD_Init()
	{
		if(Suma_SDinit()==0)//0 means success
		{
			suma_ICinit=true;
			return true;
		}
		else{
			return false;
		}
	}
	
	public	boolean Suma_SD_Uninit()
	{
		if(Suma_SDuinit()==0)//0 means success
		{
			suma_ICinit=false;
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Converts the AID text with ConversionTools.stringToByteArr, opens the card application with
	 * reset set to true, then confirms it. Both steps need a 0 first byte. Any exception, such as
	 * an empty result array, gives false.
	 */
	public boolean Pboc_Init_Connection(byte cardDevice,String paid)
	{
		byte[] aid= ConversionTools.stringToByteArr(paid);
		byte[] ok;		
		try {
			ok = pboc_app_init(cardDevice, aid, true);
			if (ok[0] != (byte)0) {
				return false;				
			}
			byte[] ok2;
			ok2 = pboc_app_confirm();
			if (ok2[0] != (byte) 0) {
				return false;
			}
			if (ok2[0] == (byte) 0)
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	/**
	 * Same sequence as the overload above, but the AID comes from the terminal settings through
	 * TerminalDataMgr.getPboc_aid().
	 */
	public boolean Pboc_Init_Connection(byte cardDevice)
	{
		String aid= TerminalDataMgr.getPboc_aid();
		byte[] aid2= ConversionTools.stringToByteArr(aid);
		byte[] ok;	
		try{
			ok=pboc_app_init(cardDevice, aid2,true);
			if(ok[0] !=(byte)0)
			{
				return false;				
			}
			byte[] ok2;
			ok2=pboc_app_confirm();
			if(ok2[0]!=(byte)0)
			{
				return false;				
			}
			if(ok2[0]==(byte)0)
			return true;
		}
		catch(Exception e)
		{
			return false;
		}	
		return false;		
	}
	
	/**
	 * Date, time and amount go as default-charset bytes, the merchant name as empty GBK bytes, the
	 * type as UTF-8, and the currency code as an empty array. The checked exception comes from
	 * getBytes(String).
	 */
	public boolean Pboc_App_Begin_Transation(String pDate,String pTime,String	pMoney,String appTransType) throws UnsupportedEncodingException
	{
		byte[] ok;
		byte []currencyCode=new byte[]{};
		byte []mechantName= "".getBytes("GBK");
		byte [] appTranType_bytes= appTransType.getBytes("utf-8");
		ok=pboc_app_begin_transaction(pDate.getBytes(), pTime.getBytes(), pMoney.getBytes(), currencyCode, mechantName, appTranType_bytes);
		if(ok[0]==(byte)0) 
		{
			return true;
		}
		else{
			return false;
		}
	}
	
	public	boolean Pboc_App_Continue_Transaction()
	{ 	
		byte[] ok;		
		// Cleared first so that a failed call leaves g_Up55Diagram null instead of holding the
		// last transaction's data.
		g_Up55Diagram = null;
		ok = pboc_app_continue_transaction(pUp55Template2,pUp55Template2.length);
		
		
		if(ok[0]==(byte)0)
		{
			// Result layout: byte 0 status, byte 1 type, bytes 2 and 3 length, data from byte 4.
			g_Type=ok[1];
			
			short len=(short)(ok[2]<<8 | ok[3]);//length of the 55 field
			// Only the low length byte is kept. For example, bytes 0x00, 0x2A give 42.
			len&=0xff;
			byte[] tem1=new byte[len];
			System.arraycopy(ok,4,tem1,0,len);
			//hex-encode the 55 field
			g_Up55Diagram="";
			// Writes each byte as two lowercase hex digits and pads a '0' when the high nibble is
			// zero. For example, 0x0A becomes "0a" and 0x9F becomes "9f".
			for(int i = 0;(i&0xff)<(len&0xff);++i)
			{
				if(((tem1[(i&0xff)]) & (0xf0)) == (0x00))
				{
					g_Up55Diagram+='0';
				    g_Up55Diagram+=Integer.toHexString(tem1[(i&0xff)]&0xff);
				}
				else
				{
					g_Up55Diagram+=Integer.toHexString(tem1[(i&0xff)]&0xff);
				}
			}
			return true;
		}		
		else{
			return false;
		}
	}
	
	/**
	 * Same as Pboc_App_Continue_Transaction, except the template is supplied by the caller. The
	 * parameter hides the field of the same name.
	 */
	public	boolean Pboc_App_Continue_Transaction_withTemp(byte [] pUp55Template2)
	{
		byte[] ok;		
		g_Up55Diagram = null;
		ok = pboc_app_continue_transaction(pUp55Template2,pUp55Template2.length);
		
		
		if(ok[0]==(byte)0)
		{
			g_Type=ok[1];
			
			short len=(short)(ok[2]<<8 | ok[3]);//length of the 55 field
			len&=0xff;
			byte[] tem1=new byte[len];
			System.arraycopy(ok,4,tem1,0,len);
			//hex-encode the 55 field
			g_Up55Diagram="";
			for(int i = 0;(i&0xff)<(len&0xff);++i)
			{
				if(((tem1[(i&0xff)]) & (0xf0)) == (0x00))
				{
					g_Up55Diagram+='0';
				    g_Up55Diagram+=Integer.toHexString(tem1[(i&0xff)]&0xff);
				}
				else
				{
					g_Up55Diagram+=Integer.toHexString(tem1[(i&0xff)]&0xff);
				}
			}
			return true;
		}		
		else{
			return false;
		}
	}
	
	public static final byte TRANS_BACK_RECALL	= 0x01    ;
	/**
	 * Sends the response code "00" as two ASCII characters, with TRANS_BACK_RECALL as the accept
	 * flag, the issuer's down-55 data and the empty template. It decodes the result like the
	 * continue step.
	 */
	public	boolean Pboc_App_End_Transaction(byte[] down55Template)
	{
		byte[] ok;	
		byte []responseCode=new byte[]{'0','0'};
		g_Up55Diagram = null;
		ok = pboc_app_end_transaction(TRANS_BACK_RECALL,responseCode,responseCode.length, down55Template,down55Template.length, pUp55Template2, pUp55Template2.length);
		if (ok[0] != (byte) 0)
			return false;
		
		
		{
			g_Type=ok[1];
			
			// Both length bytes are masked to be unsigned, so bytes 0x01, 0x04 give 260.
			short len=(short)((ok[2]&0xff)<<8 | (ok[3]&0xff));//length of the 55 field
			byte[] tem1=new byte[len];
			System.arraycopy(ok,4,tem1,0,len);
			//hex-encode the 55 field
			g_Up55Diagram="";
			for(int i=0;i<len;i++)
			{
				if(((tem1[i]) & (0xf0)) == (0x00))
				{
					g_Up55Diagram+='0';
				    g_Up55Diagram+=Integer.toHexString(tem1[(i&0xff)]&0xff);
				}
				else
				{
				    g_Up55Diagram+=Integer.toHexString(tem1[(i&0xff)]&0xff);
				}
			}
			// The match is lowercase because it relies on toHexString output. Even when the call
			// succeeds, a missing sequence returns false, although g_Type and g_Up55Diagram are
			// already set.
			if(g_Up55Diagram.contains("df310520"))
				return true;
			else
				return false;			
			}		
	}
	
	/**
	 * Reads card information and stores it hex-encoded in g_InfoString.
	 * @param type	information type
	 * @param id	information id
	 * @return	true if the card returned the information
	 */
	public	boolean Pboc_App_Get_Info(long type,long id) 
	{	
		byte[] ok;		
		ok = pboc_app_get_info(type,id);
			
		if(ok[0]==(byte)0)
		{
			// Bytes 1 and 2 give the payload length, and the payload starts at byte 3.
			g_RespLen=(short)(ok[1]<<8 | ok[2]);
			
			// Replacing the array discards the previous response entirely.
			g_Response=new byte[g_RespLen];
			System.arraycopy(ok,3,g_Response,0,g_RespLen);	
           
			g_InfoString="";
			for(int i=0;i<g_RespLen;i++)
			{
				if(((g_Response[i]) & (0xf0)) == (0x00))
				{
					g_InfoString+='0';
					g_InfoString+=Integer.toHexString(g_Response[(i&0xff)]&0xff);
				}
				else
				{
					g_InfoString+=Integer.toHexString(g_Response[(i&0xff)]&0xff);
				}	
			}
			return true;

		}
		
		else{
			return false;
		}
	}	 
	 
	public	List<Map<String, String>> Pboc_App_Get_Log() 
	{	
		byte[] ok;	
		String restCode;
		int recordCount;
		ok = pboc_app_get_log();	
		// The status is read from characters 0–1 and the count from byte 1. Data starts at
		// character 4, after the first two bytes.
		String restStr= ConversionTools.ByteArrayToString(ok, ok.length);
		
		restCode=restStr.substring(0, 2);
		recordCount=ok[1];
		List<Map<String,String>> resultLists=new ArrayList<Map<String, String>>();		
		try {
			// A status other than "00" or any exception returns null. A count of 0 returns an
			// empty list.
			if (restCode.equals("00")) {
				restStr = restStr.substring(4, restStr.length());
				int range = 0, nextRange = 0;
				for (int i = 0; i < recordCount; i++) {
					Map<String, String> recordMap = new HashMap<String, String>();
					String date, time;
					String money;
					String othermoney;
					String termcode;
					String moneycode;
					String mechantname;
					String transtype;
					String atc;

					//each record takes 90 hex characters
					range = i * 90;
					range += 6;
					date = restStr.substring(range - 6, range);

					time = restStr.substring(range, range + 6);
					range += 6;

					money = restStr.substring(range, range + 12);
					range += 12;

					othermoney = restStr.substring(range, range + 12);
					range += 12;

					termcode = restStr.substring(range, range + 4);
					range += 4;

					moneycode = restStr.substring(range, range + 4);
					range += 4;

					mechantname = restStr.substring(range, range + 40);
					range += 40;

					transtype = restStr.substring(range, range + 2);
					range += 2;

					atc = restStr.substring(range, range + 4);					
					nextRange = range + 4;

					recordMap.put("date", date);
					recordMap.put("time", time);
					recordMap.put("money", money);
					recordMap.put("othermoney", othermoney);
					recordMap.put("termcode", termcode);
					recordMap.put("moneycode", moneycode);
					recordMap.put("mechantname", mechantname);
					recordMap.put("transtype", transtype);
					recordMap.put("", atc);

					resultLists.add(recordMap);
				}
			}
			else
				return null;
			return resultLists;
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				
			}
		}
		return null;
		
	}	
	/**
	 * Returns null when the response text is under 10 characters or does not start with "00".
	 * Characters 2–5 are the status bytes and characters 6–9 are skipped. With exactly 10
	 * characters only the status bytes come back.
	 */
	public byte[] exchangeData(byte flag,byte[] cmd,int cmdLenth)
	{		
		byte[] ok=null;		
		byte[] ok_t=null;
		ok_t= direct_Command_To_Card(flag,cmd,cmdLenth);
		String responseString=ConversionTools.ByteArrayToString(ok_t, ok_t.length);
		TerminalDataMgrTools.printLog("responseString: "+responseString);
		if(responseString==null||responseString.length()<10||(!responseString.substring(0,2).equals("00")))
		{
			return  ok;
		}
			
		else if(responseString.length()==10)
		{
			String ok_temp=responseString.substring(2, 6);
			ok= ConversionTools.stringToByteArr(ok_temp);
			return  ok;
		}
		else if(responseString.length()>5)
		{
			//response data followed by the status word
			String ok_temp1=responseString.substring(2, 6);
			String ok_temp2=responseString.substring(10);
			String ok_string1=ok_temp2+ok_temp1;
			ok= ConversionTools.stringToByteArr(ok_string1);
			return  ok;
		}
		return ok;
		
	}
	/**
	 * Static delegate used by both exchangeData and Direct_Command_To_Card.
	 */
	public static byte[] direct_Command_To_Card(byte flag, byte[]cmd,long cmdLenth) { return SDAndICNative.direct_Command_To_Card(flag, cmd, cmdLenth); }
	/**
	 * Result layout: byte 0 status, bytes 1 and 2 status word into g_SW, bytes 3 and 4 length as
	 * high and low, data from byte 5.
	 */
	public	boolean Direct_Command_To_Card(byte flag,byte[] cmd,long cmdLenth)
	{		
		byte[] ok;		
		ok = direct_Command_To_Card(flag,cmd,cmdLenth);
		
		if(ok[0]==(byte)0){
			g_SW[0]=ok[1];
			g_SW[1]=ok[2];
			short Response1=0,Response2 = 0,len1=0,len2=0;
			len1=(short)ok[3];
			len2=(short)ok[4];
			if(((byte)(ok[3]>>7))==0xFF)
			{
				ok[3]&=0x7f;
				Response1=(short)(128+ok[3]);
			}
			else
				Response1 = len1;
			// When the high bit is set the shift gives -1, so the byte is rebuilt as an unsigned
			// value. For example, 0x90 becomes 128 + 16 = 144.
			if(((byte)(ok[4]>>7))==-1)
			{
				ok[4]&=0x7f;
				Response2=(short)(128+ok[4]);
			}	
			else
				Response2 = len2;
			 
			// High byte times 256 plus low byte. For example, 0x01 and 0x04 give 260.
			g_RespLen=(short)(Response1*256+Response2);

			if(g_RespLen>g_Response.length)

				g_Response=new byte[g_RespLen];
			// A length of zero copies nothing and still returns true.
			if(g_RespLen>0)
			System.arraycopy(ok,5,g_Response,0,g_RespLen);
			return true;
		}
		
		else{
			return false;
		}
	}
	
	
	/**
	 * Returns true only when the first result byte is 0.
	 */
	public	boolean Pboc_App_Uninit()
	{
		byte[] ok;
		ok = pboc_app_uninit();
		if(ok[0]==(byte)0)
			return true;
		else 
			return false;
	}	
	private	long Suma_SDinit() { return SDAndICNative.Suma_SDinit(); }
	private native long Suma_SDuinit();
	
	//connect the card and init the pboc_app
	private byte[] pboc_app_init(byte flag,byte[] aid,boolean reset) { return SDAndICNative.pboc_app_init(flag, aid, reset); }
		
	//confirm the connection
	private byte[] pboc_app_confirm() { return SDAndICNative.pboc_app_confirm(); }
	
	private byte[] pboc_app_begin_transaction(byte[] date, byte[] time, byte[] atm,byte[] code, byte[] mc,byte[] type) { return SDAndICNative.pboc_app_begin_transaction(date, time, atm, code, mc, type); }	
	
	private byte[] pboc_app_continue_transaction(byte[] Up55Diagram, long len) { return SDAndICNative.pboc_app_continue_transaction(Up55Diagram, len); }
	
	private byte[] pboc_app_end_transaction(long pIsAccept,byte[] pReply,long len1,byte[] Down55Diagram,long len2,byte[] Up55Diagram,long len3) { return SDAndICNative.pboc_app_end_transaction(pIsAccept, pReply, len1, Down55Diagram, len2, Up55Diagram, len3); }
	
	private byte[] pboc_app_get_info(long type,long id) { return SDAndICNative.pboc_app_get_info(type, id); }
		
	private native	byte[] pboc_app_verify_offlinepin(byte[] pin);
	
	private native byte[] pboc_app_get_offlinepininfo(); 
	
	private native byte[] pboc_app_getlist(long pboc_app_payratelist);
	
	/**
	 * Public raw form of the log read. Pboc_App_Get_Log parses the same bytes into records.
	 */
	public byte[] pboc_app_get_log() { return SDAndICNative.pboc_app_get_log(); }
	
	private native byte[] pboc_app_get_pinmode();
	
	private byte[] pboc_app_uninit() { return SDAndICNative.pboc_app_uninit(); }
	
	
	
}
