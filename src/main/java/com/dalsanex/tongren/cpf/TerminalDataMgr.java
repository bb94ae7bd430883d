/*
 * Process-wide store for login and terminal state. Most values are static fields held only in
 * memory: they start at the defaults below and are lost when the process ends. The others are read
 * and written through TerminalDataMgrTools under fixed preference keys, so they survive restarts.
 * The plain preference getters catch any exception, print it and return their initial empty
 * string. The setters and the first-start, gesture and token seed methods pass exceptions on to
 * the caller. No method is synchronized.
 */
package com.dalsanex.tongren.cpf;

import android.content.Context;

import com.dalsanex.buscard.utlis.ContextUtil;

import java.util.List;

public class TerminalDataMgr {

	private String PINTokenSeed;

	private static boolean loginSign = false;
	private static boolean sessionfail = false;
	/**
	 * Starts empty, not null.
	 */
	private static String CookieID = "";
	/**
	 * These defaults hold the same values as the constants in SumaConstants, but each is kept
	 * separately and can be changed on its own here.
	 */
	private static String Channel = "01";
	private static String CardID = "0000000000000000";
	private static String CardType = "01";



	/**
	 * Starts null until setElementAppInfo is called.
	 */
	private static List<ElementAppInfo> elementAppInfo;
	private static String applyid;

	private static String CardNo;
	private static String BindCardNo;
	private static String InputType;
	private static String firstOkstate = "";

	/**
	 * Reads the cellphone through the app-wide context from ContextUtil. A null or empty stored
	 * value gives null, and an exception during the lookup also leaves null.
	 */
	public static String getLoginCellPhone() {
		String SharePreferenceCellphone = null;
		try {
			SharePreferenceCellphone = getCellphone(ContextUtil.getInstance());
			if (SharePreferenceCellphone == null || SharePreferenceCellphone.equals("")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SharePreferenceCellphone;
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
	 * Returns "" only when the read throws. Otherwise it returns whatever TerminalDataMgrTools
	 * gives back, which may be null.
	 */
	public static String getUserPinMD5(Context context) {
		String mod = "";
		try {
			String preferencekey = "SharePreferenceUserPinMD5";
			mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

	/**
	 * Unlike the getter, this lets an exception from TerminalDataMgrTools reach the caller.
	 */
	public static void setUserPinMd5(Context context, String resourceData) throws Exception {
		String preferencekey = "SharePreferenceUserPinMD5";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, resourceData);
	}

	/**
	 * PassThrough sends this value with its app list request.
	 */
	public static String getCellphone(Context context) {
		String mod = "";
		try {
			String preferencekey = "SharePreferenceCellphone";
			mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

	public static void setCellphone(Context context, String resourceData) throws Exception {
		String preferencekey = "SharePreferenceCellphone";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, resourceData);
	}

	/**
	 * Each getter and its setter repeat the same key as a local literal, so renaming the key in
	 * one but not the other splits the value.
	 */
	public static String getHeaderUrl(Context context) {
		String mod = "";
		try {
			String preferencekey = "SharePreferenceHeaderUrl";
			mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

	public static void setHeaderUrl(Context context, String resourceData) throws Exception {
		String preferencekey = "SharePreferenceHeaderUrl";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, resourceData);
	}

	/**
	 * Same pattern: "" is returned only if the read throws.
	 */
	public static String getPicName(Context context) {
		String mod = "";
		try {
			String preferencekey = "SharePreferencePicName";
			mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

	public static void setPicName(Context context, String resourceData) throws Exception {
		String preferencekey = "SharePreferencePicName";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, resourceData);
	}

	/**
	 * Same pattern: "" is returned only if the read throws, and the setter passes exceptions on.
	 */
	public static String getParkAPPLoadstaus(Context context) {
		String mod = "";
		try {
			String preferencekey = "SharePreferenceParkAPPLoadstaus";
			mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

	public static void setParkAPPLoadstaus(Context context, String resourceData) throws Exception {
		String preferencekey = "SharePreferenceParkAPPLoadstaus";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, resourceData);
	}

	/**
	 * Same pattern: "" is returned only if the read throws, and the setter passes exceptions on.
	 */
	public static String getJiaoFeiAPPLoadstaus(Context context) {
		String mod = "";
		try {
			String preferencekey = "SharePreferenceJiaoFeiAPPLoadstaus";
			mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}

	public static void setJiaoFeiAPPLoadstaus(Context context, String resourceData) throws Exception {
		String preferencekey = "SharePreferenceJiaoFeiAPPLoadstaus";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, resourceData);
	}


	public static List<ElementAppInfo> getElementAppInfo() {
		return elementAppInfo;
	}

	/**
	 * The list is stored by reference, so every caller shares it, and changes made through
	 * getElementAppInfo show up everywhere.
	 */
	public static void setElementAppInfo(List<ElementAppInfo> elementAppInfo) {
		TerminalDataMgr.elementAppInfo = elementAppInfo;
	}

	public static String getApplyid() {
		return applyid;
	}

	public static void setApplyid(String applyid) {
		TerminalDataMgr.applyid = applyid;
	}

	/**
	 * CardNo, BindCardNo and InputType start null and live only in memory.
	 */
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

	/**
	 * Starts as "", not null, unlike the card fields above.
	 */
	public static String getFirstOkstate() {
		return firstOkstate;
	}

	public static void setFirstOkstate(String firstOkstate) {
		TerminalDataMgr.firstOkstate = firstOkstate;
	}

	/**
	 * In-memory default that setPboc_aid can replace. It returns to this value when a new process
	 * starts.
	 */
	private static String pboc_aid = "A0000003330101010004437010010000";
	/**
	 * Starts at 0 and lives only in memory.
	 */
	private static int pbocLibTransRecallCardType = 0;

	public static String getPboc_aid() {
		return pboc_aid;
	}

	public static void setPboc_aid(String pboc_aid) {
		TerminalDataMgr.pboc_aid = pboc_aid;
	}

	public static int getPbocLibTransRecallCardType() {
		return pbocLibTransRecallCardType;
	}

	public static void setPbocLibTransRecallCardType(int pbocLibTransRecallCardType) {
		TerminalDataMgr.pbocLibTransRecallCardType = pbocLibTransRecallCardType;
	}

	/**
	 * Starts empty. PassThrough action "10" returns an SEID to its caller but does not store it
	 * here.
	 */
	private static String SEID = "";

	public static String getSEID() {
		return SEID;
	}

	public static void setSEID(String sEID) {
		SEID = sEID;
	}

	/**
	 * Both start as "" and live only in memory.
	 */
	private static String beginTime = "";
	private static String endTime = "";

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

	/**
	 * A boxed Boolean, so a null given to setPayResult is returned as null and throws if a caller
	 * unboxes it.
	 */
	private static Boolean payResult = false;

	public static Boolean getPayResult() {
		return payResult;
	}

	public static void setPayResult(Boolean payResult) {
		TerminalDataMgr.payResult = payResult;
	}

	/**
	 * A missing key (null) or an empty value counts as the first start. After setFirstStart stores
	 * "NOT_FIRST", this returns false. Any other non-empty value also gives false.
	 */
	public static Boolean getFirstStart(Context context) throws Exception {
		String preferencekey = "SharePreferenceFirstStart";
		String mod = TerminalDataMgrTools.getPreferenceString(context, preferencekey);
		if (mod == null) {
			return true;
		} else {
			return mod.equals("") ? true : false;
		}
	}

	public static void setFirstStart(Context context) throws Exception {
		String preferencekey = "SharePreferenceFirstStart";
		TerminalDataMgrTools.setPrefenceString(context, preferencekey, "NOT_FIRST");
	}

	/**
	 * The value for an unset key is whatever TerminalDataMgrTools.getPreferenceBoolean returns.
	 */
	public static Boolean is_open_gesture(Context con) throws Exception {
		Boolean flag = TerminalDataMgrTools.getPreferenceBoolean(con, ShareKeyValue.OPEN_GESTURE);
		return flag;
	}

	public static void open_gesture(Context con, Boolean open) throws Exception {
		TerminalDataMgrTools.setPrefenceBoolean(con, ShareKeyValue.OPEN_GESTURE, open);
	}

	/**
	 * Stored in preferences under ShareKeyValue.PINTOKENSEED, so the seed survives restarts.
	 */
	public static void setPINTokenSeed(Context con, String value) throws Exception {
		TerminalDataMgrTools.setPrefenceString(con, ShareKeyValue.PINTOKENSEED, value);
	}

	public static String getPINTokenSeed(Context con) throws Exception {
		String PINTokenSeed = TerminalDataMgrTools.getPreferenceString(con, ShareKeyValue.PINTOKENSEED);
		return PINTokenSeed;
	}

	/**
	 * Kept only in memory and starts null. It is separate from the token that PassThrough reads
	 * from SpUtils.
	 */
	private static String LoginSessionToken;//登录凭证

	public static String getLoginSessionToken() {
		return LoginSessionToken;
	}

	public static void setLoginSessionToken(String loginSessionToken) {
		LoginSessionToken = loginSessionToken;
	}



}
