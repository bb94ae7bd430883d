/*
 * Routes select and APDU hex strings to a card path chosen by an int. SIM goes through
 * SIMCardManager and IC through the shared IsoDep link, while SD does nothing and yields null.
 * Managers are cached per path in a static array; getInstance fills it lazily, and closePath or
 * closeAll clear it. sendAPDU wraps sendAPDU_normal and follows a 61xx or 6Cxx status with one
 * more command.
 */
package com.dalsanex.tsm.smartcard;

import com.dalsanex.tsm.util.ConversionTools;
import com.dalsanex.tsm.util.TerminalDataUtil;

public class SmartCardMgr {
	public static final int CARD_PATH_SIM = 0;
	public static final int CARD_PATH_SD = 1;
	public static final int CARD_PATH_IC = 2;

	public static final int CARD_PATH_DEFAULT = 0;

	public static final int CLA_00 = 0;
	public static final int CLA_01 = 1;
	public static final int CLA_02 = 2;
	public static final int CLA_03 = 3;

	public static final int CLA_DEFAULT = 0;

	private int transType = 0;
	
	/**
	 * Indexed by path constant. getInstance stores a manager at any index below 10, and an index
	 * of 10 or more throws.
	 */
	public static SmartCardMgr[] mSmartCardMgr = new SmartCardMgr[10];

	public SmartCardMgr(int type) {
		transType = type;
		
		switch (type) {
		case CARD_PATH_SIM:
			mSmartCardMgr[CARD_PATH_SIM] = this;
			// The SIM manager may not exist yet. If it does, init reopens a reader session, and
			// its result is ignored.
			if (SIMCardManager.getInstance() != null) {
				SIMCardManager.getInstance().init();
			}
			break;
		case CARD_PATH_SD:
		case CARD_PATH_IC:
			break;
		}
	}
	
	public static SmartCardMgr getInstance(int appId) {
		if(mSmartCardMgr[appId] == null)
			mSmartCardMgr[appId] = new SmartCardMgr(appId);
		return mSmartCardMgr[appId];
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

	public String sendAPDU_normal(String indata) {
		String outdata = null;
		try {
			switch (transType) {
			case CARD_PATH_SIM:
				show_apdu_log(indata, true);
				outdata = SIMCardManager.getInstance().sendAPDU(indata);
				show_apdu_log(outdata, false);
				break;
			case CARD_PATH_SD:

				break;
			case CARD_PATH_IC:
				show_apdu_log(indata, true);
				// Uses the static IsoDep set elsewhere. If it is null or the tag is gone, the
				// exception is caught below and null is returned.
				byte[] respByte = ICCardManager.isodep.transceive(ConversionTools.stringToByteArr(indata));
				outdata = ConversionTools.ByteArrayToString(respByte, respByte.length);
				show_apdu_log(outdata, false);
				break;

			default:
				break;
			}
			return outdata;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The status word is the last four hex chars. When the first status byte is 61, GET RESPONSE
	 * is sent with the second byte as length (...6110 sends 00C0000010); when it is 6C, the command
	 * is sent again with the second byte as Le. Other statuses are returned unchanged. A reply
	 * shorter than four chars throws, which gives null.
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
				if (stsLow.equalsIgnoreCase("61") || stsLow.equalsIgnoreCase("6C")) {
					// For 6C the command's last two hex chars are replaced: 00B0000000 answered
					// with 6C1A is resent as 00B000001A.
					String getCmd = stsLow.equalsIgnoreCase("61") ? "00C00000" + stsHigh
							: indata.substring(0, indata.length() - 2) + stsHigh;
					String respTemp = sendAPDU_normal(getCmd);
					// Only one follow-up is sent, so a further 61xx in its reply is returned as
					// is.
					if(respTemp == null){
						outdata = null;
					}
					else{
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
		
		// Clearing the slot makes the next getInstance build a fresh manager, which for SIM reruns
		// init.
		mSmartCardMgr[transType] = null;
	}

	public void closeAll() {
		// Closes SIM channels whatever this instance's path is, then drops every cached manager.
		SIMCardManager.getInstance().closeChannel();
		for(int i = 0; i < mSmartCardMgr.length; i++)
			mSmartCardMgr[i] = null;
	}

	public void uninit() {
		closeAll();
	}
	
	private void show_apdu_log(String indata, boolean inFlag){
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

		default:
			break;
		}
		String pathInOut = "";
		if(inFlag)
			pathInOut = "IN :";
		else
			pathInOut = "OUT:";
		
		TerminalDataUtil.printLog(pathName + pathInOut + indata);
	}
}
