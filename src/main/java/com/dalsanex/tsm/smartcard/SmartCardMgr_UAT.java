/*
 * Routes select and APDU hex strings to a path fixed at construction, like SmartCardMgr but
 * without a shared instance cache. It adds a custom path that hands init and sendAPDU to a
 * caller-supplied callback, which must be set with setOnSmartCardMgrCallBack before either is used
 * on that path. SIM calls go through SIMCardManager, so its instance must exist. SD and IC paths
 * do nothing and yield null.
 */
package com.dalsanex.tsm.smartcard;

import com.dalsanex.tsm.util.TerminalDataUtil;

public class SmartCardMgr_UAT {
	public static final int CARD_PATH_SIM = 0;
	public static final int CARD_PATH_SD = 1;
	public static final int CARD_PATH_IC = 2;
	public static final int CARD_PATH_CUSTOM_MODE = 3;

	public static final int CARD_PATH_DEFAULT = 0;

	public static final int CLA_00 = 0;
	public static final int CLA_01 = 1;
	public static final int CLA_02 = 2;
	public static final int CLA_03 = 3;

	public static final int CLA_DEFAULT = 0;

	private int transType = 0;

	/**
	 * Callback for the custom path; sendAPDU takes and returns hex strings like the other paths.
	 */
	public interface onSmartCardMgrCallBack {
		int init();

		String sendAPDU(String indata);

		int uninit();
	}

	onSmartCardMgrCallBack listener = null;

	public void setOnSmartCardMgrCallBack(onSmartCardMgrCallBack listener) {
		this.listener = listener;
	}

	public SmartCardMgr_UAT(int type) {
		transType = type;
	}

	/**
	 * Returns 1 only when SIM reader setup fails. The custom callback's result is discarded, so
	 * that path reports 0.
	 */
	public int init() {
		switch (transType) {
		case CARD_PATH_SIM:
			if (SIMCardManager.getInstance().init() != 0)
				return 1;
			break;
		case CARD_PATH_SD:
			break;
		case CARD_PATH_IC:
			break;

		case CARD_PATH_CUSTOM_MODE:
			listener.init();
			break;

		default:
			break;
		}
		return 0;
	}

	public String select(String indata) {
		String outdata = null;
		switch (transType) {
		case CARD_PATH_SIM:
			TerminalDataUtil.printLog("SIM_IN : select_aid:" + indata);
			outdata = SIMCardManager.getInstance().select(indata);
			TerminalDataUtil.printLog("SIM_OUT: select_response:" + outdata);
			break;
		case CARD_PATH_SD:
			break;
		case CARD_PATH_IC:
			break;
		default:
			break;
		}
		return outdata;
	}

	/**
	 * Exceptions are not caught here. sendAPDU catches them, but direct callers receive them.
	 */
	public String sendAPDU_normal(String indata) {
		String outdata = null;
		switch (transType) {
		case CARD_PATH_SIM:
			show_apdu_log(indata, true);
			outdata = SIMCardManager.getInstance().sendAPDU(indata);
			show_apdu_log(outdata, false);
			break;
		case CARD_PATH_SD:

			break;
		case CARD_PATH_IC:
			break;

		case CARD_PATH_CUSTOM_MODE:
			show_apdu_log(indata, true);
			outdata = listener.sendAPDU(indata);
			show_apdu_log(outdata, false);
			break;

		default:
			break;
		}
		return outdata;
	}

	/**
	 * The status word is read from the last four hex chars of the reply. When its first byte is 61
	 * or its second is 6C, GET RESPONSE is sent with the second byte as length. For example, ...6110
	 * sends 00C0000010. Other statuses are returned unchanged, and a reply under four chars gives
	 * null.
	 */
	public String sendAPDU(String indata) {
		String outdata = null;
		String ret9000 = "9000";

		try {
			outdata = sendAPDU_normal(indata);
			if (outdata == null) {
				outdata = null;
			} else if (!outdata.substring(outdata.length() - 4).equals(ret9000)) {
				// stsLow is the first status byte and stsHigh the second, so ...6A82 gives 6A and
				// 82 and is returned unchanged.
				String stsLow = outdata.substring(outdata.length() - 4).substring(0, 2);
				String stsHigh = outdata.substring(outdata.length() - 4).substring(2, 4);
				// fetch the pending response data with GET RESPONSE
				if (stsLow.equalsIgnoreCase("61") || stsHigh.equalsIgnoreCase("6C")) {
					// The follow-up is always GET RESPONSE, so a reply ending 1A6C sends
					// 00C000006C.
					String getCmd = "00C00000" + stsHigh;
					String respTemp = sendAPDU_normal(getCmd);
					if (respTemp == null) {
						outdata = null;
					} else {
						outdata = respTemp;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			outdata = null;
		}
		return outdata;
	}

	/**
	 * Only SIM channels are closed; the custom path's uninit callback is not invoked here.
	 */
	public void closePath() {
		switch (transType) {
		case CARD_PATH_SIM:
			SIMCardManager.getInstance().closeChannel();
			break;
		case CARD_PATH_SD:
			break;
		case CARD_PATH_IC:
			break;
		default:
			break;
		}
	}

	/**
	 * Closes SIM channels for any path, so SIMCardManager's instance must exist.
	 */
	public void closeAll() {
		SIMCardManager.getInstance().closeChannel();
	}

	public void uninit() {
		closeAll();
	}

	private void show_apdu_log(String indata, boolean inFlag) {
		String pathName = "";
		switch (transType) {
		case CARD_PATH_SIM:
			pathName = "SIM_";
			break;
		case CARD_PATH_SD:
			pathName = "SD__";
			break;
		case CARD_PATH_IC:
			pathName = "IC__";
			break;

		case CARD_PATH_CUSTOM_MODE:
			// Marks custom callback traffic in the log.
			pathName = "USR_";
			break;
		default:
			break;
		}
		String pathInOut = "";
		if (inFlag)
			pathInOut = "IN :";
		else
			pathInOut = "OUT:";

		TerminalDataUtil.printLog(pathName + pathInOut + indata);
	}
}
