/*
 * Performs one over-the-air top-up of a card's electronic cash balance: it builds a request
 * through MessageHandler, posts it to a server, passes the returned DCData to the card library to
 * finish the transaction, reads back the new balance and posts a result advice. The outcome is a
 * map whose res_desc code shows the step reached, 0x0001 to 0x0009 on failure or 0x0000 on
 * success.
 */
package com.torsazo.icoverairload.util;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.dalsanex.ecash.pboc.MessageHandler;
import com.torsazo.sdlib.CUPMobileApdu;

import java.util.HashMap;
import java.util.Map;

public class ICLoad {

	private Parcelable parcelableExtra = null;
	private MessageHandler msgHandler = null;
	private Context con = null;
	private String unionPayResponseCode = "";

	private Map<String, Object> responseData;
	public final String UNIONPAY_RESPONSE_CODE_SUCCESS = "00";
	public final String UNIONPAY_RESPONSE_CODE_NOK_MAC = "A0";
	public final String UNIONPAY_RESPONSE_CODE_NOK_ACCOUNT = "A9";
	public final String UNIONPAY_RESPONSE_CODE_NOK_TIMEOUT = "XK";
	public final String UNIONPAY_RESPONSE_CODE_ERROR = "FF";
	public final String UNIONPAY_RESPONSE_CODE_InternetERROR = "14";
	
	private int httpResponseCode = 0;
	private int sumaResponseCode = 0;
	
	private String transAmount = "";     // 充值金额
	private String pin = "";   // 用户PIN 码
	private String DCData = "00";    // IC 卡卡片数据
	private String transSerialNumber = "";    // 交易序列号
	private String amount = "";   // 卡片账户余额
	private String newBalanceStringReal;
	
	/*
	 * xml 标签类
	 */
	final String TAG_TRANSACTION_RESPONSE_CODE = "responseCode";
	final String TAG_TRANSACTION_DCDATA = "DCData";
	final String TAG_TRANSACTION_TRANSSERIAL_NUMBER = "transSerialNumber";
	
	public ICLoad(Context con, Parcelable parcelableExtra, MessageHandler msgHandler) {
		this.parcelableExtra = parcelableExtra;
		this.con = con;
		this.msgHandler = msgHandler;
	}
	
/**
 * Each check returns at once, so res_desc tells where the flow stopped; Pboc_App_Uninit runs only
 * on the success path, not after an early return or an exception.
 */
public Map<String, String> load(String transAmount, String amount, String pin, String postServerUrl){
		Map<String, String> result = new HashMap<String,String>();
		try {
			if (KeyManager.getSK2().length() != 16) {
				result.put("res_desc", "0x0001");// 没有获取到UnionPay2密钥.不允许进行业务操作，请先向UnionPay初始化
				return result;
			}

			int irc = msgHandler.buildUnionPayLoadRequestData(transAmount, pin);
			if (irc != 0) {
				unionPayResponseCode = UNIONPAY_RESPONSE_CODE_ERROR;
				result.put("res_desc", "0x0002");// 构建免密卡充值请求数据失败
				return result; 
			}
			// 向服务器发出充值指令
			responseData = msgHandler.httpPostAndGetResponse(postServerUrl, msgHandler.requestXml);
			// 如果responseData返回null ，请求失败或超时
			if (responseData == null) {
				result.put("res_desc", "0x0003");// 连接UnionPay密钥服务支付支付异常
				return result;
			}
			
			// A one-entry map carries only the HTTP status, meaning no parsed body came back.
			if (responseData.size() == 1) {
				httpResponseCode = (Integer) responseData.get("httpResponseCode");
				result.put("res_desc", "0x0004");// 支付服务器报文通讯异常
				return result;
			}
			// A missing sumaResponseCode entry fails the unboxing and ends in the catch with code
			// 0x0009.
			sumaResponseCode = (Integer) responseData.get("sumaResponseCode");
			if (sumaResponseCode != 0) {
				Log.v("icOverAirLoad", "****LoadThread****" + "sumaResponseCode = " + sumaResponseCode);
				result.put("sumaResponseCode", Integer.toString(sumaResponseCode));
				result.put("res_desc", "0x0005");// 连结UnionPay密钥服务支付器服务器异常
				return result;
			}
			msgHandler.handleResponseData(responseData);
			unionPayResponseCode = (String) responseData.get(TAG_TRANSACTION_RESPONSE_CODE);
			result.put("unionPayResponseCode", unionPayResponseCode);
			if (!unionPayResponseCode.equalsIgnoreCase(UNIONPAY_RESPONSE_CODE_SUCCESS)) {
				result.put("unionPayResponseCode", unionPayResponseCode);
				result.put("res_desc", "0x0006");// 免密卡充值响应码错误
				return result;
			}
			DCData = (String) responseData.get(TAG_TRANSACTION_DCDATA);
			transSerialNumber = (String) responseData.get(TAG_TRANSACTION_TRANSSERIAL_NUMBER);
			result.put("transSerialNumber", transSerialNumber);
			// The hex DCData string is converted into a char array sized at half its length; only
			// the outLen[0] entries reported are copied into bytes, each masked to its low eight
			// bits.
			char[]  HexDCData = new char[DCData.length()/2];
			int[]   outLen     = new int[1];
			CUPMobileApdu.StringToBCD(DCData.toCharArray(), DCData.length(), HexDCData, outLen);
			byte[] bHexDCData = new byte[outLen[0]];
			for(int i = 0; i < outLen[0];i++)
			{
				bHexDCData[i] = (byte)(HexDCData[i] & 0xff);
			}
			if (!CUPMobileApdu.sdLib.Pboc_App_End_Transaction(bHexDCData)) {
				unionPayResponseCode = "CARD_ERROR";
				result.put("unionPayResponseCode", unionPayResponseCode);
				result.put("res_desc", "0x0007");// 终止交易。写入更新余额到卡片失败
				return result;
			}

			// The balance is read back after the end-transaction step, then the library's
			// g_Up55Diagram supplies the upper-cased DCData sent in the advice request.
			newBalanceStringReal = getBalanceApduWithoutSD();
			DCData = CUPMobileApdu.sdLib.g_Up55Diagram;
		DCData = DCData.toUpperCase();
			result.put("newBalanceStringReal", newBalanceStringReal);
		
			irc = msgHandler.buildUnionPayResultAdviceRequestData(transSerialNumber, DCData);
			if (irc != 0) {
				result.put("res_desc", "0x0008");
				return result;
			}
			// 发送免密卡充值成功通知.不关注发送充值成功通知服务的库处理结果.
			msgHandler.httpPostAndGetResponse(postServerUrl, msgHandler.requestXml);
			
		} catch (Exception ex) {
			unionPayResponseCode = "unknownError";
			ex.printStackTrace();
			result.put("unionPayResponseCode", unionPayResponseCode);
			result.put("res_desc", "0x0009");// 其他异常错误
			return result;
		}
		CUPMobileApdu.sdLib.Pboc_App_Uninit();
		result.put("res_desc", "0x0000");// 操作成功
		return result;
	}
	
	public static final long PBOC_APP_EC_BALANCE = 0x00000005L;

	/**
	 * Formats g_InfoString, filled by Pboc_App_Get_Info for the balance item, as ten integer
	 * digits and two decimals with leading zeros dropped: 000000001000 becomes 0000000010.00 and
	 * then 10.00, and an all-zero integer part gives 0.xx.
	 */
	public String getBalanceApduWithoutSD()
	{
		CUPMobileApdu.sdLib.Pboc_App_Get_Info(PBOC_APP_EC_BALANCE, 0L);
		String newBalanceString = CUPMobileApdu.sdLib.g_InfoString;

		String newBalanceStringFinal = "";
		newBalanceString = newBalanceString.substring(0, 10) + "."
				+ newBalanceString.substring(10, 12);

		int i;
		for (i = 0; i < 10; i++) {
			if (!newBalanceString.substring(i, i + 1).equals("0")) {
				newBalanceStringFinal = newBalanceString.substring(i, 13);
				break;

			}
		}
		// it can't call the above action(in the four lines), when the balance
		// is zero.
		if (i == 10) {
			newBalanceStringFinal = "0." + newBalanceString.substring(11, 13);
		}
		return newBalanceStringFinal;
	}
	
}
