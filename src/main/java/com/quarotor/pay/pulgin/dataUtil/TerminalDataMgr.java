/*
 * Keeps process-wide terminal and session state for the payment plugin in static fields, plus some
 * values persisted in Android preferences through TerminalDataMgrTools. The in-memory values, such
 * as the login and session flags, cookie, card details, time range and pay result, exist only in
 * static fields, while the preference-backed ones are kept by TerminalDataMgrTools. The preference
 * getters for cellphone, header URL, picture name and load states catch any failure and return an
 * empty string. The PIN digest getter and every preference setter pass exceptions on to the
 * caller. Every setter simply replaces the stored value.
 */
package com.quarotor.pay.pulgin.dataUtil;

import android.content.Context;

import com.dalsanex.tongren.cpf.ElementAppInfo;

import java.util.List;

public class TerminalDataMgr {
	/**
	 * Starts false and changes only through setLoginSign; nothing in this class reads it.
	 */
	private static boolean loginSign = false; // true为已登陆
	/**
	 * Changes only through its setter, so clearing it after a new session is up to the caller.
	 */
	private static boolean sessionfail = false; // true sessionid 超时

	/**
	 * Empty until setCookieID is called.
	 */
	private static String CookieID = "";
	/**
	 * Channel and CardType start as "01" and CardID as sixteen zeros until overwritten.
	 */
	private static String Channel = "01";
	private static String CardID = "0000000000000000";
	private static String CardType = "01";

	private static String firstOkstate = "";

	/**
	 * Default AID string; setPboc_aid replaces it for every later reader.
	 */
	private static String pboc_aid = "A0000003330101010004437010010000";

	/**
	 * Zero until set.
	 */
	private static int pbocLibTransRecallCardType = 0;
	private static String SEID = "";

	/**
	 * CardNo, BindCardNo, applyid and InputType start as null, unlike the string fields above that
	 * start empty, so readers must handle null.
	 */
	private static String CardNo, BindCardNo;
	private static String applyid;

	private static String InputType;

	/**
	 * Null until setElementAppInfo is called. The setter keeps the caller's list reference, so
	 * later changes to that list show through getElementAppInfo.
	 */
	private static List<ElementAppInfo> elementAppInfo;
	
	/**
	 * Both times start as empty strings, and nothing here checks their format or order.
	 */
	private static String beginTime = "";
	private static String endTime = "";
	
	/**
	 * This is a boxed Boolean, so setPayResult accepts null and getPayResult may then return null.
	 * Unboxing that null would throw.
	 */
	private static Boolean payResult = false;

	public static Boolean getPayResult() {
		return payResult;
	}

	public static void setPayResult(Boolean payResult) {
		TerminalDataMgr.payResult = payResult;
	}

	public static boolean isLoginSign() {
		return loginSign;
	}

	public static void setLoginSign(boolean loginSign) {
		TerminalDataMgr.loginSign = loginSign;
	}

	public static boolean isSessionfail() {
		return sessionfail;
	}

	public static void setSessionfail(boolean sessionfail) {
		TerminalDataMgr.sessionfail = sessionfail;
	}

	public static String getCookieID() {
		return CookieID;
	}

	public static void setCookieID(String cookieID) {
		CookieID = cookieID;
	}

	public static String getChannel() {
		return Channel;
	}

	public static void setChannel(String channel) {
		Channel = channel;
	}

	public static String getCardID() {
		return CardID;
	}

	public static void setCardID(String cardID) {
		CardID = cardID;
	}

	public static String getCardType() {
		return CardType;
	}

	public static void setCardType(String cardType) {
		CardType = cardType;
	}

	/**
	 * Returns the stored MD5 digest, not the PIN. Read failures propagate to the caller.
	 */
	public static String getUserPinMD5(Context context) throws Exception {
		// Must be the same key that setUserPinMd5 writes.
		String preferencekey = "SharePreferenceUserPinMD5";
		String pinMd5 = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		return pinMd5;
	}

	/**
	 * Only the AlgoManager.getMD5 digest of pin is persisted. To check a candidate PIN, hash it
	 * the same way and compare it with getUserPinMD5.
	 */
	public static void setUserPinMd5(Context context, String pin) throws Exception {
		String pinMd5 = new String();
		pinMd5 = AlgoManager.getMD5(pin);
		String preferencekey = "SharePreferenceUserPinMD5";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, pinMd5);
	}

	/**
	 * Any read failure is printed and becomes an empty string, so callers cannot tell a failure
	 * from a stored empty value.
	 */
	public static String getCellphone(Context context) {
		String strCellphone;
		try {
			String preferencekey = "SharePreferenceCellphone";
			String cellphone = new String();
			cellphone = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
			strCellphone = cellphone;
		} catch (Exception e) {
			strCellphone = new String("");
			e.printStackTrace();
		}

		return strCellphone;
	}

	/**
	 * Unlike getCellphone, write failures are thrown to the caller.
	 */
	public static void setCellphone(Context context, String cellphone) throws Exception {
		String strCellphone = cellphone;
		String preferencekey = "SharePreferenceCellphone";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, strCellphone);
	}

	/**
	 * Follows getCellphone: a read failure yields an empty string.
	 */
	public static String getHeaderUrl(Context context) {
		String strHeaderUrl;
		try {
			String preferencekey = "SharePreferenceHeaderUrl";
			String headerurl = new String();
			headerurl = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
			strHeaderUrl = headerurl;
		} catch (Exception e) {
			strHeaderUrl = new String("");
			e.printStackTrace();
		}

		return strHeaderUrl;
	}

	/**
	 * Uses the same key as getHeaderUrl so the value can be read back.
	 */
	public static void setHeaderUrl(Context context, String headerurl) throws Exception {
		String strHeaderUrl = headerurl;
		String preferencekey = "SharePreferenceHeaderUrl";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, strHeaderUrl);
	}

	/**
	 * A read failure yields an empty string.
	 */
	public static String getPicName(Context context) {
		String strPicName;
		try {
			String preferencekey = "SharePreferencePicName";
			String picname = new String();
			picname = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
			strPicName = picname;
		} catch (Exception e) {
			strPicName = new String("");
			e.printStackTrace();
		}

		return strPicName;
	}

	public static void setPicName(Context context, String picname) throws Exception {
		String strPicName = picname;
		String preferencekey = "SharePreferencePicName";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, strPicName);
	}

	/**
	 * The load status is any string the caller stored. A read failure yields an empty string.
	 */
	public static String getParkAPPLoadstaus(Context context) {
		String strParkAPPLoadstaus;
		try {
			String preferencekey = "SharePreferenceParkAPPLoadstaus";
			String parkapploadstaus = new String();
			parkapploadstaus = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
			strParkAPPLoadstaus = parkapploadstaus;
		} catch (Exception e) {
			strParkAPPLoadstaus = new String("");
			e.printStackTrace();
		}

		return strParkAPPLoadstaus;
	}

	public static void setParkAPPLoadstaus(Context context, String parkAPPLoadstaus) throws Exception {
		String strParkAPPLoadstaus = parkAPPLoadstaus;
		String preferencekey = "SharePreferenceParkAPPLoadstaus";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, strParkAPPLoadstaus);
	}

	/**
	 * Reads its own key, separate from the park load status. A failure yields an empty string.
	 */
	public static String getJiaoFeiAPPLoadstaus(Context context) {
		String strJiaoFeiAPPLoadstaus;
		try {
			String preferencekey = "SharePreferenceJiaoFeiAPPLoadstaus";
			String jiaofeiapploadstaus = new String();
			jiaofeiapploadstaus = TerminalDataMgrTools.getPreferenceString(context, preferencekey);

			strJiaoFeiAPPLoadstaus = jiaofeiapploadstaus;
		} catch (Exception e) {
			strJiaoFeiAPPLoadstaus = new String("");
			e.printStackTrace();
		}

		return strJiaoFeiAPPLoadstaus;

	}

	/**
	 * Write failures propagate to the caller.
	 */
	public static void setJiaoFeiAPPLoadstaus(Context context, String jiaoFeiAPPLoadstaus) throws Exception {
		String strJiaoFeiAPPLoadstaus = jiaoFeiAPPLoadstaus;
		String preferencekey = "SharePreferenceJiaoFeiAPPLoadstaus";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, strJiaoFeiAPPLoadstaus);
	}

	public static List<ElementAppInfo> getElementAppInfo() {
		return elementAppInfo;
	}

	public static void setElementAppInfo(List<ElementAppInfo> elementAppInfo) {
		TerminalDataMgr.elementAppInfo = elementAppInfo;
	}

	public static String getApplyid() {
		return applyid;
	}

	public static void setApplyid(String applyid) {
		TerminalDataMgr.applyid = applyid;
	}

	public static String getCardNo() {
		return CardNo;
	}

	public static void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public static String getBindCardNo() {
		return BindCardNo;
	}

	public static void setBindCardNo(String bindCardNo) {
		BindCardNo = bindCardNo;
	}

	public static String getInputType() {
		return InputType;
	}

	public static void setInputType(String inputType) {
		InputType = inputType;
	}

	public static String getFirstOkstate() {
		return firstOkstate;
	}

	public static void setFirstOkstate(String firstOkstate) {
		TerminalDataMgr.firstOkstate = firstOkstate;
	}

	public static String getPboc_aid() {
		return pboc_aid;
	}

	/**
	 * Replaces the default AID for every later reader in the process.
	 */
	public static void setPboc_aid(String pboc_aid) {
		TerminalDataMgr.pboc_aid = pboc_aid;
	}

	public static int getPbocLibTransRecallCardType() {
		return pbocLibTransRecallCardType;
	}

	/**
	 * Any int is accepted, and the default is zero.
	 */
	public static void setPbocLibTransRecallCardType(int pbocLibTransRecallCardType) {
		TerminalDataMgr.pbocLibTransRecallCardType = pbocLibTransRecallCardType;
	}

	public static String getSEID() {
		return SEID;
	}

	public static void setSEID(String sEID) {
		SEID = sEID;
	}

	public static String getEndTime() {
		return endTime;
	}

	public static void setEndTime(String endTime) {
		TerminalDataMgr.endTime = endTime;
	}

	public static String getBeginTime() {
		return beginTime;
	}

	public static void setBeginTime(String beginTime) {
		TerminalDataMgr.beginTime = beginTime;
	}
}
