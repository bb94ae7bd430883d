/*
 * Drives a card-based payment flow in which a caller feeds in command APDUs as hex strings and
 * gets back JSON result strings from NFCCardManagerUtil.getJsonResultString, with a leading
 * numeric code (2 for errors, 3 for a PIN prompt, 4 for NFC access errors, 6 for the opening
 * request, 7 for response data and 8 for a transfer confirmation text). startTrade builds the
 * opening request from JSON parameters, and tradeProcess then routes each later command by its
 * first four hex characters. Purchase, load, host balance and transfer each run in three steps
 * chosen by P1P2: 0000 starts an online trade on the card and packs a request, 0001 sends the
 * PIN-bearing packet or asks for a PIN, and 0100 hands the host reply back to the card. These
 * steps share state across calls: the card tag map m_mapTrade, the amount m_szAmout, the PIN block
 * and its flags, the expected PAN and the saved transfer response. setPin may arrive before or
 * after the 0001 step, and the two orders are handled differently.
 */
package com.pelledex.minipaynfc.direction;

import com.pelledex.util.jwbaseutil.JWBaseUtil;
import com.pelledex.util.jwbaseutil.JWLog;
import com.pelledex.util.nfccardmanager.NFCCardDef;
import com.pelledex.util.nfccardmanager.NFCCardManager;
import com.pelledex.util.nfccardmanager.NFCCardManagerUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnionPayMiniPay {

	/**
	 * Progress markers for m_nStep; only the waiting-for-PIN value is checked, in setPin, to
	 * decide whether a PIN should produce a packet at once.
	 */
	private final int MINIPAY_STARTTRADE = 0x00;
	private final int MINIPAY_GETTERMINAL_STATUS = 0x01;
	private final int MINIPAY_GETTERMINAL_INFO = 0x02;
	private final int MINIPAY_EXCHANGE_STATUS = 0x03;
	private final int MINIPAY_DEBITFORPURCHASE_START = 0x04;
	private final int MINIPAY_WAIT_PIN = 0x05;

	/**
	 * Selects how pack_PackOnlineTradePackage chooses its leading result byte and whether it
	 * checks the card's 9F27 value.
	 */
	private final int ONLINE_TYPE_REQUEST_TRADE = 0x00;
	private final int ONLINE_TYPE_SUCCESS_TRADE = 0x01;
	private final int ONLINE_TYPE_REFUSED_TRADE = 0x02;

	/**
	 * Merchant name from the out_merchant_name key of a type 01 startTrade; debitForPurchase
	 * GBK-encodes it into tag 9F4E, so it must be set before a 7E41 0000 command.
	 */
	private String m_szPurChartName;

	/**
	 * This class only reads these terminal fields. Any that startTrade or a 7E10 P2 01 command
	 * uses must be non-null, and m_szTerminalData must have at least 8 characters for the
	 * substring(0, 8) it takes.
	 */
	protected String m_szTerminalData;
	protected String m_szTerminalVersion;
	protected String m_szPubkeyVersion;
	protected String m_szVPNKeyExp;
	protected String m_szVPNKeyMod;
	protected String m_szCACertSerialIdHex;
	protected String m_szPinCertSerialIdHex;
	protected String m_szTerminalModel;
	protected String m_szCorrectionFlag;
	protected String m_szUserId;

	/**
	 * Fixed tag values copied into the packed packets. m_szFF04 already holds a full tag, length
	 * and value and is appended as it stands.
	 */
	private final String m_sz9F34 = "020300";
	private final String m_sz9F1E = "3032303030303034";
	private final String m_sz9F35 = "34";
	private final String m_sz9F09 = "008C";
	private final String m_szFF04 = "FF04020510";

	/**
	 * GBK-encoded and padded into tag 9F4E for transfer, host balance and load trades. Purchases
	 * use m_szPurChartName instead.
	 */
	private final String MERCHARMANE = "银联钱包";

	private NFCCardManager m_CardManager = null;

	/**
	 * Set by setPin when a PIN arrives before the 0001 step, so that step can send the PIN packet
	 * straight away. It is cleared by 7E10 P2 00 and by every 0100 step, so each trade needs a
	 * fresh PIN.
	 */
	private boolean m_isHasPin;
	/**
	 * Hex PIN block from setPin, written into tag 99. packOnlineTradeNot55FieldData reads its
	 * length, so setPin must run before any packet is packed.
	 */
	private String m_szPinBlock;
	private int m_nStep;

	/**
	 * Twelve-digit zero-padded amount. startTrade sets it for trade types 02, 03 and 04, and
	 * transfer replaces it with tag 9F02 when present. debitForLoad uses it in place of the amount
	 * sent in the command data.
	 */
	protected String m_szAmout;
	protected String m_szMerId;
	/**
	 * Filled by the 0100 step of queryHostBalance: "D" plus 12 digits, or "C" plus 12 digits plus
	 * the last 12 characters of the data, depending on a trailing tag.
	 */
	protected String m_szPriamyAmount;

	/**
	 * Expected card number from expectPan, padded to even length with 'F' so it can match tag 5A
	 * hex exactly. Null means any card is accepted.
	 */
	private String mAppointPan;

	/**
	 * Tag-to-hex-value map from the card manager. The 0000 step fills it, and the 0001 step and
	 * setPin read it, so those must follow a successful 0000. The 0100 step replaces it with the
	 * host-response result.
	 */
	private HashMap<String, String> m_mapTrade;
	/**
	 * Set to 101 to 104 by startTrade, according to the trade type.
	 */
	private int m_nTradeType;
	/**
	 * Transfer request packet plus "9000", held back from the 0000 transfer step until UserConfirm
	 * returns it.
	 */
	private String mLastResponse;

	protected UnionPayMiniPay(NFCCardManager cardInstanse) {
		m_CardManager = cardInstanse;
	}

	/**
	 *
	 * @param szIndata
	 *            CAPDU报文
	 * @return 响应数据字符串
	 */
	protected String tradeProcess(String szIndata) {
		// Input layout: chars 0 to 3 are the command, 4 to 5 are P1, 6 to 7 are P2, 8 to 9 are
		// skipped, and data starts at 10. Example: "7E410000" + "18" + 24 data chars gives a
		// purchase start whose data is the 24 chars.
		String szJsonResult = "";
		// Ten characters is the shortest input that covers the header, so the data part may be
		// empty.
		if (szIndata.length() < 10) {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_TRADEAPDU");
			return szJsonResult;
		}

		String szCmdString = szIndata.substring(0, 4);// cmd
		String szP1 = szIndata.substring(4, 6);// P1
		String szP2 = szIndata.substring(6, 8);// P2
		String szData = szIndata.substring(10);// data

		// Commands match only in all-uppercase or all-lowercase hex; mixed case such as "7e4B"
		// falls through to ERR_APDUPARAMESCLAINS.
		if (szCmdString.equals("7E10") || szCmdString.equals("7e10"))
			szJsonResult = readTerminalInfo(szP1, szP2);
		else if (szCmdString.equals("7E14") || szCmdString.equals("7e14"))
			szJsonResult = exchangeStatus(szP1, szP2);
		else if (szCmdString.equals("7E41") || szCmdString.equals("7e41"))
			szJsonResult = debitForPurchase(szP1, szP2, szData);
		else if (szCmdString.equals("7E43") || szCmdString.equals("7e43"))
			szJsonResult = queryHostBalance(szP1, szP2, szData);
		else if (szCmdString.equals("7E40") || szCmdString.equals("7e40"))
			szJsonResult = debitForLoad(szP1, szP2, szData);
		else if (szCmdString.equals("7E42") || szCmdString.equals("7e42"))
			szJsonResult = queryECCBalance();
		else if (szCmdString.equals("7E21") || szCmdString.equals("7e21"))
			szJsonResult = updateCert();
		else if (szCmdString.equals("7E4B") || szCmdString.equals("7e4b"))
			szJsonResult = transfer(szP1, szP2, szData);
		else
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESCLAINS");
		return szJsonResult;
	}

	/**
	 * Returns code 7 with "9000" every time, without touching the card.
	 */
	private String updateCert() {
		String szJsonResult = NFCCardManagerUtil
			.getJsonResultString(7, "9000");

		return szJsonResult;
	}

	/**
	 * Transfer flow. P1P2 0000 starts the card trade and returns a confirmation text (code 8)
	 * while saving the packet for UserConfirm. 0001 sends or awaits the PIN. 0100 passes the host
	 * reply to the card.
	 */
	private String transfer(String szP1, String szP2, String szData) {
		String szJsonResult;
		if (szP1.equals("00") && szP2.equals("00")) {
			// Data is BER-TLV, and FF05, FF06, 9A, 9F21 and optionally 9F02 are read from it.
			HashMap<String, String> hashMapTlv = getMiniPayTlv(szData);
			// When 9F02 is absent, the amount set by startTrade type 04 is kept.
			if (hashMapTlv.get("9F02") != null) {
				m_szAmout = hashMapTlv.get("9F02");
			}
			String szDate = hashMapTlv.get("9A");
			String szTime = hashMapTlv.get("9F21");
			// The leading "4&" tells the card manager which trade to start (load uses 1, purchase
			// 2, balance 3). The rest is TLV hex: 9F02 with 6 bytes, 9A with 3 and 9F21 with 3.
			String szParames = "4&9F0206" + m_szAmout + "9A03" + szDate
					+ "9F2103" + szTime;
			try {
				// 0x14 is 20 bytes, which matches the 40 hex characters that transMerNameTo9F4E
				// pads or cuts the name to.
				szParames += "9F4E14"
						+ transMerNameTo9F4E(JWBaseUtil
								.byte2hex(MERCHARMANE.getBytes("GBK")));
			} catch (Exception e) {
				e.printStackTrace();
				szJsonResult = NFCCardManagerUtil
						.getJsonResultString(2, "转账组包异常：" + e.toString());
				return szJsonResult;
			}
			m_mapTrade = m_CardManager.getMapForOnlineStartTrade(szParames);
			// Errors from the card manager arrive as a ResultCode found in NFCCardDef.ERR_STRARRAY
			// and are returned as code 2.
			if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade.get("ResultCode"))) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, m_mapTrade
								.get("ResultCode"));
				return szJsonResult;
			}
			String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
					ONLINE_TYPE_REQUEST_TRADE);
			if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, szMiniPay);
				return szJsonResult;
			}
			// The packet is stored rather than returned, so the user can first see the memo below
			// and then fetch the packet through UserConfirm.
			mLastResponse = getTerApduRespon(szMiniPay, "9000");
			String memo;
			try {
				// The memo is '&'-separated text. The payee card number comes from FF05 decoded
				// with the default charset, the name from FF06 decoded as GBK, and the amount is
				// formatted by stringMoneyTrans.
				memo = "转账确认&转入卡号："
						+ new String(JWBaseUtil.hex2byte(hashMapTlv
								.get("FF05")))
						+ "&持卡人姓名："
						+ new String(JWBaseUtil.hex2byte(hashMapTlv
								.get("FF06")), "GBK") + "&转账金额："
						+ JWBaseUtil.stringMoneyTrans(m_szAmout, 10);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return NFCCardManagerUtil
						.getJsonResultString(2, "转账数据异常："
								+ e.toString());
			}
			szJsonResult = NFCCardManagerUtil.getJsonResultString(8, memo);
			return szJsonResult;
		} else if (szP1.equals("00") && szP2.equals("01")) {
			// The step is marked before the PIN check, so a setPin call that arrives later packs
			// and returns the PIN packet itself.
			m_nStep = MINIPAY_WAIT_PIN;
			// A PIN already given through setPin goes out right away. Otherwise code 3 asks the
			// caller for a PIN.
			if (m_isHasPin) {
				String szMiniPay = packOnlineTradeNot55FieldData(m_mapTrade);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					return NFCCardManagerUtil.getJsonResultString(2, szMiniPay);
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						3, "请输入PIN");
				return szJsonResult;
			}
		} else if (szP1.equals("01") && szP2.equals("00")) {
			// The PIN flag is cleared here so a PIN from this trade cannot carry into the next
			// one.
			m_isHasPin = false;
			// A first byte of "00" means the rest of the data is the host's TLV reply. Any other
			// value is a refusal.
			if (szData.substring(0, 2).equals("00")) {
				// getACQ returns the text of tag 8A. Only "00" lets the reply reach the card; for
				// example, 8A value "3035" gives "05" and the trade is refused with that code.
				String szDRes = getACQ(szData.substring(2));
				if (!szDRes.equals("00")) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				}
				m_mapTrade = m_CardManager.getMapForHostTradeResponse(szData
						.substring(2));
				if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade
						.get("ResultCode"))) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, m_mapTrade
									.get("ResultCode"));
					return szJsonResult;
				}
				// With the success type, the leading byte reflects the card's 9F27 and DF31 values
				// (see pack_PackOnlineTradePackage).
				String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
						ONLINE_TYPE_SUCCESS_TRADE);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "卡片拒绝联机，主机响应代码："
									+ new String(JWBaseUtil.hex2byte(m_mapTrade
											.get("8A"))));
					return szJsonResult;
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				JWLog.i("szData", szData);
				// More data than the status byte is taken to carry a TLV reply whose 8A code is
				// reported. Otherwise a generic refusal is returned.
				if (szData.length() > 2) {
					String szDRes = getACQ(szData.substring(2));
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				} else {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "银联拒绝交易");
					return szJsonResult;
				}

			}

		} else {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESP1P2");
			return szJsonResult;
		}
	}

	/**
	 * 查询主账户余额
	 */
	private String queryHostBalance(String szP1, String szP2, String szData) {

		String szJsonResult;
		if (szP1.equals("00") && szP2.equals("00")) {
			// Needs 12 amount digits, then 6 for date and 6 for time; anything after char 24 is
			// ignored.
			if (szData.length() < 24) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, "ERR_PARAMESVALUE");
				return szJsonResult;
			}
			String szAmount = szData.substring(0, 12);
			String szDate = szData.substring(12, 18);
			String szTime = szData.substring(18, 24);
			// "3&" selects the balance-query trade in the card manager.
			String szParames = "3&9F0206" + szAmount + "9A03" + szDate
					+ "9F2103" + szTime;
			try {
				szParames += "9F4E14"
						+ transMerNameTo9F4E(JWBaseUtil
								.byte2hex(MERCHARMANE.getBytes("GBK")));
			} catch (Exception e) {
				szJsonResult = NFCCardManagerUtil
						.getJsonResultString(2, "查询主账户余额组包异常："
								+ e.toString());
				return szJsonResult;
			}

			m_mapTrade = m_CardManager.getMapForOnlineStartTrade(szParames);
			if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade.get("ResultCode"))) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, m_mapTrade
								.get("ResultCode"));
				return szJsonResult;
			}
			String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
					ONLINE_TYPE_REQUEST_TRADE);
			if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, szMiniPay);
				return szJsonResult;
			}
			szJsonResult = NFCCardManagerUtil.getJsonResultString(7, getTerApduRespon(szMiniPay, "9000"));
			return szJsonResult;
		} else if (szP1.equals("00") && szP2.equals("01")) {
			m_nStep = MINIPAY_WAIT_PIN;
			if (m_isHasPin) {
				String szMiniPay = packOnlineTradeNot55FieldData(m_mapTrade);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					return NFCCardManagerUtil.getJsonResultString(2, szMiniPay);
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						3, "请输入PIN");
				return szJsonResult;
			}
		} else if (szP1.equals("01") && szP2.equals("00")) {
			m_isHasPin = false;
			JWLog.i("7E43", szData);
			if (szData.substring(0, 2).equals("00")) {
				// Here the host TLV reply starts at char 14, after the status byte and the
				// 12-digit amount.
				String szDRes = getACQ(szData.substring(14));
				if (!szDRes.equals("00")) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "发卡行拒绝交易授权码" + szDRes);
					return szJsonResult;
				}

				m_szPriamyAmount = szData.substring(2, 14);
				// Reads 8 characters starting 26 from the end. FF010101 marks a "D" amount, and
				// FF010102 marks a "C" amount followed by the last 12 characters. For example,
				// amount 000000050000 with FF010101 gives "D000000050000".
				String sztag = szData.substring(szData.length() - 26, szData.length()
						- 26 + 8);
				if (sztag.equals("FF010101")) {
					m_szPriamyAmount = "D" + m_szPriamyAmount;
				}
				if (sztag.equals("FF010102")) {
					// 第三方
					String szBankCard = szData.substring(
							szData.length() - 12, szData.length());
					m_szPriamyAmount = "C" + m_szPriamyAmount + szBankCard;
				}

				// The whole tail from char 14, including the trailing marker, is given to the card
				// manager as the host reply.
				String szresponse = szData.substring(14);
				JWLog.i("7E43", szresponse);
				m_mapTrade = m_CardManager.getMapForHostTradeResponse(szresponse);
				if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade.get("ResultCode"))) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(2, m_mapTrade.get("ResultCode"));
					return szJsonResult;
				}
				String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,ONLINE_TYPE_SUCCESS_TRADE);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "卡片拒绝联机，主机响应代码："+ new String(JWBaseUtil.hex2byte(m_mapTrade.get("8A"))));
					return szJsonResult;
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				JWLog.i("szData", szData);
				// Fourteen characters is the status byte plus the amount, so anything longer is
				// checked for an 8A code.
				if (szData.length() > 14) {
					String szDRes = getACQ(szData.substring(14));
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				} else {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "银联拒绝交易");
					return szJsonResult;
				}
			}
		} else {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESP1P2");
			return szJsonResult;
		}
	}

	private String queryECCBalance() {
		String szJsonResult;
		// Index 1 of getCardOffLineInfoSimple is the card's offline balance as decimal digits;
		// debitForLoad reads it too.
		String szBalance = m_CardManager.getCardOffLineInfoSimple(1);
		if (NFCCardDef.ERR_STRARRAY.contains(szBalance)) {
			return NFCCardManagerUtil.getJsonResultString(2, szBalance);
		}
		// The card balance is zero-padded to 12 digits: 1500 becomes 000000001500. A card error
		// string is reported as an error instead.
		String szResult = String.format("%012d", Integer.valueOf(szBalance));
		szJsonResult = NFCCardManagerUtil
				.getJsonResultString(7, getTerApduRespon(szResult, "9000"));
		return szJsonResult;
	}

	/**
	 * 圈存处理流程
	 */
	private String debitForLoad(String szP1, String szP2, String szData) {
		String szJsonResult;
		if (szP1.equals("00") && szP2.equals("00")) {
			// Needs 42 characters: date at 12 to 18, time at 18 to 24, and minimum load at 30 to
			// 42. The amount at 0 to 12 is not read, because m_szAmout from startTrade is used.
			if (szData.length() < 42) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_PARAMESVALUE");
				return szJsonResult;
			}
			//商户ID 40个0
			m_szMerId = "0000000000000000000000000000000000000000";
			//交易金额
			String szAmount = m_szAmout;
			//交易日期和时间
			String szDate = szData.substring(12, 18);
			String szTime = szData.substring(18, 24);
			//圈存限额和卡片余额
			String szLimit = m_CardManager.getCardOffLineInfoSimple(9);
			String szBalance = m_CardManager.getCardOffLineInfoSimple(1);
			String szLoadMin = szData.substring(30, 42);
			if (NFCCardDef.ERR_STRARRAY.contains(szLimit) || NFCCardDef.ERR_STRARRAY.contains(szBalance)) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "获取卡片脱机金额或余额失败");
				return szJsonResult;
			} else {
				// Integer.valueOf turns each 12-digit string into an int; a value above
				// Integer.MAX_VALUE throws instead of returning a result.
				int nLoad = Integer.valueOf(m_szAmout);
				int nLimit = Integer.valueOf(szLimit);
				int nBalance = Integer.valueOf(szBalance);
				int nLoadMin = Integer.valueOf(szLoadMin);
				// The load must be at least the minimum and must fit the room left under the
				// limit. Example: limit 100000, balance 30000 and minimum 1000 allow loads from
				// 1000 to 70000, so 80000 is refused and the message shows that range.
				if (nLoad < nLoadMin || (nLimit-nBalance) < nLoad) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "圈存金额应在："+ JWBaseUtil.stringMoneyTrans(szLoadMin, 10) + "~" +  JWBaseUtil.stringMoneyTrans(String.valueOf(nLimit-nBalance),10));
					return szJsonResult;
				}
			}

			// "1&" selects the load trade in the card manager.
			String szParames = "1&9F0206" + szAmount + "9A03" + szDate
					+ "9F2103" + szTime;
			try {
				szParames += "9F4E14"
						+ transMerNameTo9F4E(JWBaseUtil
								.byte2hex(MERCHARMANE.getBytes("GBK")));
			} catch (Exception e) {
				e.printStackTrace();
				szJsonResult = NFCCardManagerUtil
						.getJsonResultString(2, "圈存异常："
								+ e.toString());
				return szJsonResult;
			}

			m_mapTrade = m_CardManager.getMapForOnlineStartTrade(szParames);
			if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade.get("ResultCode"))) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, m_mapTrade
								.get("ResultCode"));
				return szJsonResult;
			}
			String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
					ONLINE_TYPE_REQUEST_TRADE);
			if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, szMiniPay);
				return szJsonResult;
			}
			// 报文前加上圈存金额
			szMiniPay = m_szAmout + szMiniPay;
			szJsonResult = NFCCardManagerUtil
					.getJsonResultString(7, getTerApduRespon(szMiniPay, "9000"));
			return szJsonResult;

		} else if (szP1.equals("00") && szP2.equals("01")) {
			m_nStep = MINIPAY_WAIT_PIN;
			if (m_isHasPin) {
				String szMiniPay = packOnlineTradeNot55FieldData(m_mapTrade);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					return NFCCardManagerUtil.getJsonResultString(2, szMiniPay);
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(3, "请输入PIN");
				return szJsonResult;
			}

		} else if (szP1.equals("01") && szP2.equals("00")) {
			m_isHasPin = false;
			if (szData.substring(0, 2).equals("00")) {
				String szDRes = getACQ(szData.substring(2));
				if (!szDRes.equals("00")) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				}
				m_mapTrade = m_CardManager.getMapForHostTradeResponse(szData
						.substring(2));
				if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade
						.get("ResultCode"))) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, m_mapTrade
									.get("ResultCode"));
					return szJsonResult;
				}
				String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
						ONLINE_TYPE_SUCCESS_TRADE);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "卡片拒绝联机，主机响应代码："
									+ new String(JWBaseUtil.hex2byte(m_mapTrade
											.get("8A"))));
					return szJsonResult;
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				JWLog.i("szData", szData);
				if (szData.length() > 2) {
					String szDRes = getACQ(szData.substring(2));
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				} else {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "银联拒绝交易");
					return szJsonResult;
				}

			}

		} else {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESP1P2");
			return szJsonResult;
		}
	}

	/**
	 * Purchase flow, with the same three P1P2 steps. The 0000 step reads 12 amount digits, 6 date
	 * digits and 6 time digits and names the merchant from m_szPurChartName.
	 */
	private String debitForPurchase(String szP1, String szP2, String szData) {
		String szJsonResult;
		if (szP1.equals("00") && szP2.equals("00")) {
			if (szData.length() < 24) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, "ERR_PARAMESVALUE");
				return szJsonResult;

			}
			String szAmount = szData.substring(0, 12);
			String szDate = szData.substring(12, 18);
			String szTime = szData.substring(18, 24);
			// "2&" selects the purchase trade in the card manager.
			String szParames = "2&9F0206" + szAmount + "9A03" + szDate
					+ "9F2103" + szTime;

			// If encoding throws one of the two caught exceptions, 9F4E is left out and the trade
			// still starts.
			try {
				szParames += "9F4E14"
						+ transMerNameTo9F4E(JWBaseUtil.byte2hex(m_szPurChartName
								.getBytes("GBK")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			m_mapTrade = m_CardManager.getMapForOnlineStartTrade(szParames);
			if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade.get("ResultCode"))) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, m_mapTrade
								.get("ResultCode"));
				return szJsonResult;
			}
			String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
					ONLINE_TYPE_REQUEST_TRADE);
			if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, szMiniPay);
				return szJsonResult;
			}
			szJsonResult = NFCCardManagerUtil.getJsonResultString(7, getTerApduRespon(szMiniPay, "9000"));
			return szJsonResult;
		} else if (szP1.equals("00") && szP2.equals("01")) {
			m_nStep = MINIPAY_WAIT_PIN;
			if (m_isHasPin) {
				String szMiniPay = packOnlineTradeNot55FieldData(m_mapTrade);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					return NFCCardManagerUtil.getJsonResultString(2, szMiniPay);
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						3, "请输入PIN");
				return szJsonResult;
			}
		} else if (szP1.equals("01") && szP2.equals("00")) {
			m_isHasPin = false;
			if (szData.substring(0, 2).equals("00")) {
				String szDRes = getACQ(szData.substring(2));
				if (!szDRes.equals("00")) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				}
				m_mapTrade = m_CardManager.getMapForHostTradeResponse(szData
						.substring(2));
				if (NFCCardDef.ERR_STRARRAY.contains(m_mapTrade
						.get("ResultCode"))) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, m_mapTrade
									.get("ResultCode"));
					return szJsonResult;
				}
				String szMiniPay = pack_PackOnlineTradePackage(m_mapTrade,
						ONLINE_TYPE_SUCCESS_TRADE);
				if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "卡片拒绝联机，主机响应代码："
									+ new String(JWBaseUtil.hex2byte(m_mapTrade
											.get("8A"))));
					return szJsonResult;
				}
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						7, getTerApduRespon(szMiniPay, "9000"));
				return szJsonResult;
			} else {
				JWLog.i("szData", szData);
				if (szData.length() > 2) {
					String szDRes = getACQ(szData.substring(2));
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "发卡行拒绝交易授权码"
									+ szDRes);
					return szJsonResult;
				} else {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(
							2, "银联拒绝交易");
					return szJsonResult;
				}

			}

		} else {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESP1P2");
			return szJsonResult;
		}
	}

	// 输入Pin后产生报文
	public String setPin(String szPinData) {
		// 设置PIN
		m_szPinBlock = szPinData;
		// After a 0001 step has marked the wait, the PIN packet is built and returned now.
		// Otherwise the PIN is kept and flagged, and the later 0001 step sends it.
		if (m_nStep == MINIPAY_WAIT_PIN) {
			String szMiniPay = packOnlineTradeNot55FieldData(m_mapTrade);
			String szJsonResult;
			if (NFCCardDef.ERR_STRARRAY.contains(szMiniPay)) {
				szJsonResult = NFCCardManagerUtil.getJsonResultString(
						2, szMiniPay);
				return szJsonResult;
			}
			szJsonResult = NFCCardManagerUtil.getJsonResultString(
					7, getTerApduRespon(szMiniPay, "9000"));
			return szJsonResult;
		} else {
			m_isHasPin = true;
			return NFCCardManagerUtil.getJsonResultString(2,
					"STR_OK");
		}
	}

	// 除去55域的报文
	private String packOnlineTradeNot55FieldData(HashMap<String, String> map) {
		// Builds TLV hex of 5A (PAN), 5F34 (sequence), 57 (track data), 99 (PIN block) and the
		// fixed FF04 item. Every length byte is the hex-string length divided by two.
		StringBuilder szbBuilder = new StringBuilder();

		szbBuilder.append("5A");
		szbBuilder.append(String.format("%02X", map.get("5A").length() / 2));
		// When startTrade gave an expectPan, the card's 5A must equal it exactly. Otherwise a
		// mismatch message is returned in place of the packet.
		if (mAppointPan == null || mAppointPan.equals(map.get("5A"))) {
			szbBuilder.append(map.get("5A"));
		} else {
			return "交易卡号与指定卡号不符";
		}
		szbBuilder.append("5F34");
		String sz5F34 = map.get("5F34");
		// A card without 5F34 gets length 01 and value 00.
		if (sz5F34 == null) {
			szbBuilder.append("01");
			szbBuilder.append("00");
		} else {
			szbBuilder.append(String.format("%02X", map.get("5F34").length() / 2));
			szbBuilder.append(map.get("5F34"));
		}
		szbBuilder.append("57");
		szbBuilder.append(String.format("%02X", map.get("57").length() / 2));
		szbBuilder.append(map.get("57"));
		szbBuilder.append("99");
		// Lengths up to 128 bytes take one byte, and longer ones take 82 plus two bytes. Example:
		// a 16-character PIN block gives "9908" and then the block.
		if (m_szPinBlock.length() / 2 <= 128) {
			szbBuilder.append(String.format("%02X", m_szPinBlock.length() / 2));
		} else if (m_szPinBlock.length() / 2 > 128 && m_szPinBlock.length() / 2 <= 32768) {
			szbBuilder.append(String.format("82%04X", m_szPinBlock.length() / 2));
		}
		szbBuilder.append(m_szPinBlock);
		szbBuilder.append(m_szFF04);
		return szbBuilder.toString();
	}

	/**
	 * Packs the card's online data as TLV hex after one leading byte. The request type needs 9F27
	 * "80" and emits "02"; the refused type emits "01"; any other type gives ERR_PARAMESVALUE.
	 * Most lengths are fixed, and only 9F10 and 84 are measured.
	 */
	private String pack_PackOnlineTradePackage(HashMap<String, String> map, int nType) {
		StringBuilder szbBuilder = new StringBuilder();
		String szDF31 = null;
		if (nType == ONLINE_TYPE_REQUEST_TRADE) { // 传入0
			if (!map.get("9F27").equals("80"))
				return "ERR_GENERATEACREFUSECONNECTHOST";
			szbBuilder.append("02");
		} else if (nType == ONLINE_TYPE_SUCCESS_TRADE) { // 传入1
			// For the success type, 9F27 other than "40" gives "01". With "40", the byte is "00"
			// unless DF31 is present and differs from "2000000000". Example: 9F27 "40" and DF31
			// "2000000000" give "00" and the trailer "DF31052000000000".
			if (!map.get("9F27").equals("40"))
				szbBuilder.append("01");
			else
				if (map.get("DF31") != null) {
					if (map.get("DF31").equals("2000000000")) {
						szbBuilder.append("00");
					} else {
						szbBuilder.append("01");
					}
				} else {
					szbBuilder.append("00");
				}
			// DF31 is appended at the end with a fixed length of 5 bytes, and only for the success
			// type.
			if (map.get("DF31") != null) {
				szDF31 = "DF3105" + map.get("DF31");
			}
		} else if (nType == ONLINE_TYPE_REFUSED_TRADE) {
			szbBuilder.append("01");
		} else {
			return "ERR_PARAMESVALUE";
		}
		// 95 05
		szbBuilder.append("9505");
		szbBuilder.append(map.get("95"));
		// 9F37 04 Unpredicatable Number
		szbBuilder.append("9F3704");
		szbBuilder.append(map.get("9F37"));
		// 82 02
		szbBuilder.append("8202");
		szbBuilder.append(map.get("82"));
		// 9F36 02 ATC
		szbBuilder.append("9F3602");
		szbBuilder.append(map.get("9F36"));
		// 9F27 01 CID
		szbBuilder.append("9F2701");
		szbBuilder.append(map.get("9F27"));
		// 9F26 08
		szbBuilder.append("9F2608");
		szbBuilder.append(map.get("9F26"));
		// 9F10 LLLL iaad
		szbBuilder.append("9F10");
		szbBuilder.append(String.format("%02X", map.get("9F10").length() / 2));
		szbBuilder.append(map.get("9F10"));
		// 84 Dedicated File Name
		szbBuilder.append("84");
		szbBuilder.append(String.format("%02X", map.get("84").length() / 2));
		szbBuilder.append(map.get("84"));
		// 9F09 02 008C  应用版本号
		szbBuilder.append("9F0902");
		szbBuilder.append(m_sz9F09);
		// 9C 01 交易类型
		szbBuilder.append("9C01");
		szbBuilder.append(map.get("9C"));
		// 5F2A 02 交易货币代码
		szbBuilder.append("5F2A02");
		szbBuilder.append(map.get("5F2A"));
		// 9A 03
		szbBuilder.append("9A03");
		szbBuilder.append(map.get("9A"));
		// 9F02 06
		szbBuilder.append("9F0206");
		szbBuilder.append(map.get("9F02"));
		// 9F1A 02 终端所在国家和地区代码
		szbBuilder.append("9F1A02");
		szbBuilder.append(map.get("9F1A"));
		// 9F03 06 其他金额
		szbBuilder.append("9F0306");
		szbBuilder.append(map.get("9F03"));
		// 9F33 03
		szbBuilder.append("9F3303");
		szbBuilder.append(map.get("9F33"));
		// 9F34 03 020300
		szbBuilder.append("9F3403");
		szbBuilder.append(m_sz9F34);
		// 9F41 04 00000001 交易序列计数器
		szbBuilder.append("9F4104");
		// The sequence counter is written as the constant 00000001 rather than being read from the
		// map.
		szbBuilder.append("00000001");
		// 9F35 01 34
		szbBuilder.append("9F3501");
		szbBuilder.append(m_sz9F35);
		// 9F1E 08 Interface Device(IFD)Serial Number
		szbBuilder.append("9F1E08");
		szbBuilder.append(m_sz9F1E);
		if (szDF31 != null) {
			szbBuilder.append(szDF31);
		}
		return szbBuilder.toString();
	}

	/**
	 * P1 "DD" is reported as ERR_VERIFYPIN. Any other P1 becomes the status word "90" + P1, so P1
	 * "00" gives "9000". P2 is ignored.
	 */
	private String exchangeStatus(String szP1, String szP2) {
		String szJsonResult;
		if (szP1.equals("DD")) {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_VERIFYPIN");
			return szJsonResult;
		} else {
			String szsSW = "90" + szP1;
			szJsonResult = NFCCardManagerUtil.getJsonResultString(7, getTerApduRespon(null, szsSW));
		}
		return szJsonResult;
	}

	private String readTerminalInfo(String szP1, String szP2) {
		String szJsonResult;
		// Only P1 00 is accepted. P2 00 answers "5F9000" and clears the PIN flag, and P2 01
		// returns the terminal-info TLV.
		if (!szP1.equals("00")) {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESP1P2");
			return szJsonResult;
		}
		if (szP2.equals("00")) {
			m_isHasPin = false;
			szJsonResult = NFCCardManagerUtil.getJsonResultString(7, getTerApduRespon("5F",
					"9000"));
			return szJsonResult;
		}
		if (szP2.equals("01")) {
			// Items 01 to 09 each use a one-byte tag and a one-byte length. Text items count
			// characters before ASCII conversion, and the hex items 08 and 09 count bytes as hex
			// length divided by two.
			StringBuilder szbBuilder = new StringBuilder();
			szbBuilder.append("01");
			szbBuilder
					.append(String.format("%02X", m_szTerminalData.length()));
			szbBuilder.append(JWBaseUtil.StringToAsciiString(m_szTerminalData));
			szbBuilder.append("02");
			szbBuilder.append(String.format("%02X",
					m_szTerminalVersion.length()));
			szbBuilder.append(JWBaseUtil
					.StringToAsciiString(m_szTerminalVersion));
			szbBuilder.append("03");
			szbBuilder
					.append(String.format("%02X", m_szPubkeyVersion.length()));
			szbBuilder
					.append(JWBaseUtil.StringToAsciiString(m_szPubkeyVersion));
			szbBuilder.append("04");
			String szPan = m_CardManager.getCardOffLineInfoSimple(2);
			if(NFCCardDef.ERR_STRARRAY.contains(szPan)) {
				// Failures to connect, set up or start NFC are returned with code 4 so the caller
				// can tell them from card errors, which use code 2.
				if (szPan.equals("ERR_NFCCONNECT") || szPan.equals("ERR_NFCENVIRONMENT") || szPan.equals("ERR_NFCINIT")) {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(4, szPan);
					return szJsonResult;
				} else {
					szJsonResult = NFCCardManagerUtil.getJsonResultString(2, szPan);
					return szJsonResult;
				}
			}
			szbBuilder.append(String.format("%02X", szPan.length()));
			szbBuilder.append(JWBaseUtil.StringToAsciiString(szPan));
			szbBuilder.append("05");
			szbBuilder
					.append(String.format("%02X", m_szCorrectionFlag.length()));
			szbBuilder
					.append(JWBaseUtil.StringToAsciiString(m_szCorrectionFlag));
			szbBuilder.append("06");
			szbBuilder.append(String.format("%02X", m_szTerminalModel.length()));
			szbBuilder.append(JWBaseUtil.StringToAsciiString(m_szTerminalModel));
			szbBuilder.append("07");
			szbBuilder.append(String.format("%02X", m_szTerminalData
					.substring(0, 8).length()));
			szbBuilder.append(JWBaseUtil.StringToAsciiString(m_szTerminalData
					.substring(0, 8)));
			szbBuilder.append("08");
			szbBuilder.append(String.format("%02X",
					m_szPinCertSerialIdHex.length() / 2));
			szbBuilder.append(m_szPinCertSerialIdHex);
			szbBuilder.append("09");
			szbBuilder.append(String.format("%02X",
					m_szCACertSerialIdHex.length() / 2));
			szbBuilder.append(m_szCACertSerialIdHex);
			szJsonResult = NFCCardManagerUtil.getJsonResultString(
					7, getTerApduRespon(szbBuilder
							.toString().toUpperCase(), "9000"));
			return szJsonResult;
		} else {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(2, "ERR_APDUPARAMESP1P2");
			return szJsonResult;
		}
	}

	/**
	 * Appends the status word to the data. Null data yields the status word alone, as
	 * exchangeStatus uses.
	 */
	private String getTerApduRespon(String szData, String sz9000) {
		if (szData != null)
			return szData + sz9000;
		else
			return sz9000;
	}

	/**
	 * 递归调用获取TLV数据
	 */
	private HashMap<String, String> getMiniPayTlv(String data) {
		// Walks BER-TLV hex into a flat map of tag hex to value hex. Constructed tags (bit 0x20)
		// are opened and their children merged in. A repeated tag keeps its last value. Example:
		// "9F0206000000000100" gives key 9F02 with value 000000000100.
		HashMap<String, String> MapMiniPayTlv = new HashMap<String, String>();
		byte[] bTlvData = JWBaseUtil.hex2byte(data);
		while (bTlvData.length > 0) {
			int nTagStartOffset = 0;
			byte[] bTag = JWBaseUtil.SubBytes(bTlvData, nTagStartOffset,
					nTagStartOffset + 1);
			nTagStartOffset++;
			// 是否有子分支
			boolean bRecursion = JWBaseUtil.convertIntToBoolean(JWBaseUtil
					.Bytes2Int(bTag) & 0x20);
			// Tags starting with FF are kept whole rather than opened, so FF05 and FF06 stay
			// readable as single values.
			if (bTag[0] == (byte) 0xFF) {
				bRecursion = false;
			}
			// 是否tag有两个char
			if ((JWBaseUtil.Bytes2Int(bTag) & 0x1F) == 0x1F) {
				nTagStartOffset++;
			}
			bTag = JWBaseUtil.SubBytes(bTlvData, 0, nTagStartOffset);
			byte[] bTagLen = JWBaseUtil.SubBytes(bTlvData, nTagStartOffset,
					nTagStartOffset + 1);// len
			int nLen = JWBaseUtil.Bytes2Int(bTagLen);
			nTagStartOffset++;
			// 是否len有两个char
			if (nLen > 128) {
				int nLenLen = nLen - 128;
				byte[] lendata = JWBaseUtil.SubBytes(bTlvData,
						nTagStartOffset, nTagStartOffset + nLenLen);
				nLen = JWBaseUtil.Bytes2Int(lendata);
				nTagStartOffset += nLenLen;
			}
			byte[] bValue = JWBaseUtil.SubBytes(bTlvData, nTagStartOffset,
					nTagStartOffset + nLen);
			nTagStartOffset += nLen;
			if (bRecursion) {
				MapMiniPayTlv.putAll(getMiniPayTlv(JWBaseUtil.byte2hex(bValue)));
			} else {
				String strDicKey = JWBaseUtil.toHexString(bTag, 0, bTag.length);
				String strDicVal = JWBaseUtil.toHexString(bValue, 0,
						bValue.length);
				MapMiniPayTlv.put(strDicKey, strDicVal);
			}
			// Drops the item just read and repeats until no bytes remain.
			bTlvData = JWBaseUtil.SubBytes(bTlvData, nTagStartOffset,
					bTlvData.length);
		}
		return MapMiniPayTlv;
	}

	/**
	 * Walks the same TLV layout looking for tag 8A and returns its bytes as text, or null when
	 * none is found. A constructed tag is searched alone, and its result is returned without
	 * looking at later siblings.
	 */
	private String getACQ(String szResponse) {
		byte[] DGIValue = JWBaseUtil.hex2byte(szResponse);

		while (DGIValue.length > 0) {
			int nTagStartOffset = 0;
			byte[] bTag = JWBaseUtil.SubBytes(DGIValue, nTagStartOffset,
					nTagStartOffset + 1);
			nTagStartOffset++;
			// 是否有子分支
			boolean bRecursion = JWBaseUtil.convertIntToBoolean(JWBaseUtil
					.Bytes2Int(bTag) & 0x20);
			if (bTag[0] == (byte) 0xFF) {
				bRecursion = false;
			}
			// 是否tag有两个char
			if ((JWBaseUtil.Bytes2Int(bTag) & 0x1F) == 0x1F) {
				nTagStartOffset++;
			}
			bTag = JWBaseUtil.SubBytes(DGIValue, 0, nTagStartOffset);
			byte[] bTagLen = JWBaseUtil.SubBytes(DGIValue, nTagStartOffset,
					nTagStartOffset + 1);// len
			int nLen = JWBaseUtil.Bytes2Int(bTagLen);
			nTagStartOffset++;
			// 是否len有两个char
			if (nLen > 128) {
				int nLenLen = nLen - 128;
				byte[] lendata = JWBaseUtil.SubBytes(DGIValue, nTagStartOffset,
						nTagStartOffset + nLenLen);
				nLen = JWBaseUtil.Bytes2Int(lendata);
				nTagStartOffset += nLenLen;
			}
			byte[] bValue = JWBaseUtil.SubBytes(DGIValue, nTagStartOffset,
					nTagStartOffset + nLen);
			nTagStartOffset += nLen;
			if (bRecursion) {
				return getACQ(JWBaseUtil.byte2hex(bValue));
			} else {
				String strDicKey = JWBaseUtil.toHexString(bTag, 0, bTag.length);
				String strDicVal = JWBaseUtil.toHexString(bValue, 0,
						bValue.length);
				if (strDicKey.equals("8A")) {
					return new String(JWBaseUtil.hex2byte(strDicVal));
				}
			}

			DGIValue = JWBaseUtil.SubBytes(DGIValue, nTagStartOffset,
					DGIValue.length);
		}
		return null;
	}

	/**
	 * 商户名截断或补0至40个字符
	 */
	private String transMerNameTo9F4E(String szMerName) {
		// Pads a hex name on the right with '0' to 40 characters, or keeps the first 40 (20
		// bytes). Example: a 16-character hex name gains 24 zeros.
		if (szMerName.length() > 40) {
			szMerName = szMerName.substring(0, 40);
		} else if (szMerName.length() < 40) {
			StringBuilder szbBuilder = new StringBuilder();
			for (int i = 0; i < 40 - szMerName.length(); i++) {
				szbBuilder.append("0");
			}
			szMerName += szbBuilder.toString();
		}
		return szMerName;
	}

	/**
	 *
	 * @param szParame
	 *            请求获取参数名。 MINIPAY_TERID（终端ID）、MINIPAY_USERID（用户ID）
	 * @return 响应数据
	 */
	public String getHostInfo(String szParame) {
		// MINIPAY_TERID returns the terminal data and MINIPAY_USERID the user id; any other name
		// gives null.
		if (szParame.equals("MINIPAY_TERID")) {
			return m_szTerminalData;
		} else if (szParame.equals("MINIPAY_USERID")) {
			return m_szUserId;
		}
		return null;
	}

	/**
	 * 用户确认转账后返回保存的报文
	 */
	public String UserConfirm() {
		// Returns the packet saved by the first transfer step, or null inside the JSON if none was
		// saved.
		return NFCCardManagerUtil.getJsonResultString(7, mLastResponse);
	}

	/**
	 * 业务流程入口函数
	 *
	 * @param szParames
	 *            JSON交易参数
	 */
	protected String startTrade(String szParames) {
		// Any exception, including a missing JSON key or a non-numeric amount, ends in code 2
		// ERR_PARAMESVALUE, discarding whatever was built.
		String szJsonResult;
		try {
			JSONObject jb;
			jb = new JSONObject(szParames);
			// 交易类型
			String tradeType = jb.getString("trade_type");
			// expectPan指定卡号
			if (jb.has("expectPan")) {
				mAppointPan = jb.getString("expectPan");
				// An odd-length PAN gets a trailing 'F', so "1234567890123456789" becomes 20
				// characters to match the card's 5A hex.
				if (mAppointPan.length() % 2 != 0) {
					mAppointPan += 'F';
				}
			} else {
				mAppointPan = null;
			}

			// The request is hex: "CMD" as ASCII, a two-byte command code, then key=value pairs as
			// ASCII hex. The codes are 0300 for type 02, 0400 for 03, 0500 for 01 and 0900 for 04.
			StringBuilder szBuilder = new StringBuilder();
			if (tradeType.equals("02")) {
				String amount = jb.getString("trade_amount");
				String date = JWBaseUtil.getCurDate();
				String time = JWBaseUtil.getCurTime();

				m_nTradeType = 102;
				szBuilder.append(JWBaseUtil.StringToAsciiString("CMD"));
				szBuilder.append("0300");
				szBuilder.append(JWBaseUtil.StringToAsciiString("userId="));
				try {
					// A missing userID makes getString throw; that case and an empty value both
					// fall back to m_szUserId without failing the trade.
					String useridstr = jb.getString("userID");
					if (useridstr == null || useridstr.isEmpty()) {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(m_szUserId));
					} else {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(useridstr));
					}
				} catch (JSONException ex) {
					szBuilder.append(JWBaseUtil
							.StringToAsciiString(m_szUserId));
				}
				szBuilder.append(JWBaseUtil
						.StringToAsciiString("&terminalId="));
				szBuilder.append(JWBaseUtil
						.StringToAsciiString(m_szTerminalData));
				szBuilder.append(JWBaseUtil
						.StringToAsciiString("&orderNumber="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(amount));
				// Example: "1500" becomes "000000001500".
				m_szAmout = String.format("%012d", Integer.valueOf(amount));
				szBuilder.append(JWBaseUtil.StringToAsciiString("&orderTime="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(date + time));
			} else if (tradeType.equals("03")) {
				m_nTradeType = 103;
				szBuilder.append(JWBaseUtil.StringToAsciiString("CMD"));
				szBuilder.append("0400");
				// A balance query carries a zero amount.
				m_szAmout = "000000000000";
				szBuilder.append(JWBaseUtil.StringToAsciiString("userId="));
				try {
					String useridstr = jb.getString("userID");
					if (useridstr == null || useridstr.isEmpty()) {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(m_szUserId));
					} else {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(useridstr));
					}
				} catch (JSONException ex) {
					szBuilder.append(JWBaseUtil
							.StringToAsciiString(m_szUserId));
				}
				szBuilder.append(JWBaseUtil
						.StringToAsciiString("&terminalId="));
				szBuilder.append(JWBaseUtil
						.StringToAsciiString(m_szTerminalData));
			} else if (tradeType.equals("01")) {
				String szMerId = jb.getString("merId");
				String szAmount = jb.getString("trade_amount");
				String szOrderTime = jb.getString("trade_time");
				String szOrderNumber = jb.getString("orderNumber");
				String szTransNumber = jb.getString("transNumber");
				String szManeOut = jb.getString("out_merchant_name");
				m_nTradeType = 101;
				szBuilder.append(JWBaseUtil.StringToAsciiString("CMD"));
				szBuilder.append("0500");
				// acqCode字段留空
				szBuilder.append(JWBaseUtil.StringToAsciiString("acqCode="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(""));
				szBuilder.append(JWBaseUtil.StringToAsciiString("&merId="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(szMerId));

				String szMerIdString = JWBaseUtil.StringToAsciiString(szMerId);
				// The converted merchant id is cut or padded with '0' to 40 characters, the width
				// that debitForLoad also gives m_szMerId.
				if (szMerIdString.length() > 40) {
					m_szMerId = szMerIdString.substring(0, 40);
				} else if (szMerIdString.length() < 40) {
					StringBuilder szbBuilder = new StringBuilder();
					for (int i = 0; i < 40 - szMerIdString.length(); i++) {
						szbBuilder.append("0");
					}
					m_szMerId = szMerIdString + szbBuilder.toString();
				} else {
					m_szMerId = szMerIdString;
				}
				m_szPurChartName = szManeOut;
				szBuilder.append(JWBaseUtil.StringToAsciiString("&orderAmount="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(szAmount));
				szBuilder.append(JWBaseUtil.StringToAsciiString("&orderNumber="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(szOrderNumber));
				szBuilder.append(JWBaseUtil.StringToAsciiString("&orderTime="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(szOrderTime));
				szBuilder.append(JWBaseUtil.StringToAsciiString("&transNumber="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(szTransNumber));
				szBuilder.append(JWBaseUtil.StringToAsciiString("&userId="));
				try {
					String useridstr = jb.getString("userID");
					if (useridstr == null || useridstr.isEmpty()) {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(m_szUserId));
					} else {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(useridstr));
					}
				} catch (JSONException ex) {
					szBuilder.append(JWBaseUtil
							.StringToAsciiString(m_szUserId));
				}
				// 优惠活动
				if (jb.has("ranNo")) {
					String ranNo = jb.getString("ranNo");
					szBuilder.append(JWBaseUtil.StringToAsciiString("&rcode="));
					szBuilder.append(JWBaseUtil.StringToAsciiString(ranNo));
					String discountId = jb.getString("disId");
					String discountAmount = jb.getString("disAmount");
					szBuilder.append(JWBaseUtil.StringToAsciiString("&discountId="));
					szBuilder.append(JWBaseUtil.StringToAsciiString(discountId));
					szBuilder.append(JWBaseUtil.StringToAsciiString("&discountAmount="));
					szBuilder.append(JWBaseUtil.StringToAsciiString(discountAmount));
				}
			} else if (tradeType.equals("04")) {
				// 转账
				String amount = jb.getString("trade_amount");
				String transInCardNo = jb.getString("transferInCardNo");
				JWBaseUtil.getCurDate();
				JWBaseUtil.getCurTime();

				m_nTradeType = 104;
				szBuilder.append(JWBaseUtil.StringToAsciiString("CMD"));
				szBuilder.append("0900");
				szBuilder.append(JWBaseUtil.StringToAsciiString("userId="));
				try {
					String useridstr = jb.getString("userID");
					if (useridstr == null || useridstr.isEmpty()) {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(m_szUserId));
					} else {
						szBuilder.append(JWBaseUtil
								.StringToAsciiString(useridstr));
					}
				} catch (JSONException ex) {
					szBuilder.append(JWBaseUtil
							.StringToAsciiString(m_szUserId));
				}
				szBuilder.append(JWBaseUtil
						.StringToAsciiString("&terminalId="));
				szBuilder.append(JWBaseUtil
						.StringToAsciiString(m_szTerminalData));
				szBuilder.append(JWBaseUtil
						.StringToAsciiString("&transferInCardNo="));
				szBuilder.append(JWBaseUtil.StringToAsciiString(transInCardNo));
				m_szAmout = String.format("%012d", Integer.valueOf(amount));
			} else {
				return NFCCardManagerUtil.getJsonResultString(2, "ERR_PARAMESVALUE");
			}
			// Every trade type ends with the same suffix, including tinfo, a TLV of terminal items
			// 01 to 09 laid out as in readTerminalInfo.
			szBuilder.append(JWBaseUtil.StringToAsciiString("&rich=true"));
			szBuilder.append(JWBaseUtil.StringToAsciiString("&mpaychnl=1604"));
			szBuilder.append(JWBaseUtil.StringToAsciiString("&tinfo="));
			StringBuilder SZTerminfoBuild = new StringBuilder();
			SZTerminfoBuild.append("01");
			SZTerminfoBuild.append(String.format("%02X", m_szTerminalData.length()));
			SZTerminfoBuild.append(JWBaseUtil.StringToAsciiString(m_szTerminalData));
			SZTerminfoBuild.append("02");
			SZTerminfoBuild.append(String.format("%02X", m_szTerminalVersion.length()));
			SZTerminfoBuild.append((JWBaseUtil.StringToAsciiString(m_szTerminalVersion)));
			SZTerminfoBuild.append("03");
			SZTerminfoBuild.append(String.format("%02X", m_szPubkeyVersion.length()));
			SZTerminfoBuild.append(JWBaseUtil.StringToAsciiString(m_szPubkeyVersion));
			
			SZTerminfoBuild.append("04");
			// Item 04 holds sixteen '0' characters here instead of the card's PAN, so the opening
			// request does not read the card.
			String szPan = "0000000000000000";
			SZTerminfoBuild.append(String.format("%02X", szPan.length()));
			SZTerminfoBuild.append(JWBaseUtil.StringToAsciiString(szPan));
			
			SZTerminfoBuild.append("05");
			SZTerminfoBuild.append(String.format("%02X", m_szCorrectionFlag.length()));
			SZTerminfoBuild.append(JWBaseUtil.StringToAsciiString(m_szCorrectionFlag));
			SZTerminfoBuild.append("06");
			SZTerminfoBuild.append(String.format("%02X", m_szTerminalModel.length()));
			SZTerminfoBuild.append(JWBaseUtil.StringToAsciiString(m_szTerminalModel));
			SZTerminfoBuild.append("07");
			SZTerminfoBuild.append(String.format("%02X", m_szTerminalData.substring(0, 8).length()));
			SZTerminfoBuild.append(JWBaseUtil.StringToAsciiString(m_szTerminalData.substring(0, 8)));
			SZTerminfoBuild.append("08");
			SZTerminfoBuild.append(String.format("%02X", m_szPinCertSerialIdHex.length() / 2));
			SZTerminfoBuild.append(m_szPinCertSerialIdHex);
			SZTerminfoBuild.append("09");
			SZTerminfoBuild.append(String.format("%02X", m_szCACertSerialIdHex.length() / 2));
			SZTerminfoBuild.append(m_szCACertSerialIdHex);
			
			// The TLV bytes are Base64-encoded, URL-encoded as UTF-8 so '+', '/' and '=' are
			// escaped, and then appended as hex.
			byte[] base64tinfo = Base64.encode(JWBaseUtil.hex2byte(SZTerminfoBuild.toString()));
			String szbase64str = new String(base64tinfo);
			byte[] szURLencodeStr = URLEncoder.encode(szbase64str,"utf-8").getBytes();
			szBuilder.append(JWBaseUtil.byte2hex(szURLencodeStr));
			// Code 6 marks the opening request. The whole string is uppercased before it is
			// returned.
			szJsonResult = NFCCardManagerUtil.getJsonResultString(
					6, szBuilder.toString().toUpperCase());
			return szJsonResult;
		} catch (Exception ex) {
			szJsonResult = NFCCardManagerUtil.getJsonResultString(
					2, "ERR_PARAMESVALUE");
			return szJsonResult;
		}
	}

}
