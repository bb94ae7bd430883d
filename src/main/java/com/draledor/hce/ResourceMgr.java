/*
 * Keeps one shared instance that reads and writes three files per user and card, named from the
 * user id, a conf name and the extensions .hce, .trade and .re, and answers card reads and
 * purchase steps from them. Card data in .hce feeds the card number, balance and the file 15 and
 * 17 reads through KeyOper, .re feeds record reads, and .trade holds trade entries as JSON. A
 * purchase takes two calls on this instance: getInitPurchase or getInitPurchaseEx checks the
 * balance and stores the terminal number and amount, then the matching getPurchase or
 * getPurchaseEx checks mac1 and builds TAC and mac2 from that stored state.
 */
package com.draledor.hce;

import android.text.TextUtils;
import android.util.Log;

import com.draledor.card.TradeDetail;
import com.draledor.hce.alg.KeyOper;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.FilesUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceMgr {

	/**
	 * Only read and written through getStatus and setStatus.
	 */
	private int status = 0;
	private String termno;
	/**
	 * Amount kept as a hex string by the init purchase calls and read back by the purchase calls;
	 * getPurchaseEx parses it with radix 16.
	 */
	private String smoney;
	/**
	 * Set by getInitPurchaseEx and fed to the Ex MAC and TAC calls, so it must stay unchanged
	 * between the two steps.
	 */
	private String random;
	/**
	 * Appended to the init reply in getInitPurchaseEx and used as both icseq and trade number of
	 * the stored trade, so setTradeNo must be called first.
	 */
	private String tradeNo;

	public String tradetype = "";
	public String icseq = "";
	public int walletType = 0;
	public String balance = "00000000";

	/**
	 * Filled by getInitPurchase from KeyOper.getData and used by getPurchase, which therefore
	 * needs a successful getInitPurchase first.
	 */
	private Data session;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTermno() {
		return termno;
	}

	public void setTermno(String termno) {
		this.termno = termno;
	}

	public String getSmoney() {
		return smoney;
	}

	public void setSmoney(String smoney) {
		this.smoney = smoney;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	private static ResourceMgr instance = null;

	private ResourceMgr() {
	}

	/**
	 * Creates the instance on first call, so every later caller shares the fields above, including
	 * the purchase state.
	 */
	public static ResourceMgr getInstance() {
		if (instance == null)
			instance = new ResourceMgr();
		return instance;
	}

	private final String MEMORY_ERROR = "6581";
	private final String MONEY_ERROR = "9401";
	private final String MAC_ERROR = "9302";

	/**
	 * Writes a fixed JSON text into the .hce file for conf, at the same path that saveCardInfo and
	 * the readers use.
	 */
	private static void test(String conf) {
		String conf1 = "{\"r1\":\"532539C24159826D\",\"r2\":\"DBC20BABC6DBC4E1\",\"r3\":\"FB40E105E4D0F528D57780BB2C92674B\",\"r4\":\"2813376802C4F0E8E8D77D1B6919D33000F62B6B0A70E60330540C77B35219A4926138B0F16C1D8ED2338D04803DC8F87573444A8FBCAD412F07D1E61E9D71340D69673210B71BEA2F07D1E61E9D71340D69673210B71BEA5BE4444B27DEC3EE60779A2D8835DFCDCDF57C3637E6A9712F07D1E61E9D71340D69673210B71BEA2F07D1E61E9D71340D69673210B71BEA5BE4444B27DEC3EE60779A2D8835DFCD4E6A374593B5EA9C08E06C4398C708D878F63C148D2A6E5180FC2BEFAEC3FC620267832EE12A3B447F37E3B41B8AAC0198FD66824295B53B454B5F86E4CFF7893E97FDAD8EDCFBF9984C4A31EBB940503E97FDAD8EDCFBF9AFF16A6F092669927F4108EA5230C29ED614B9C034921F9968DC813C3A6789AB8F8A9E71FFB7085574DA0356B2EC8B00707F6191757566D8B0C78BC2A1D14E987F4108EA5230C29EC62834EDD3754DDC\"}";
		try {
			FilesUtil.writeFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce", conf1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("test", "write conf file error!");
		}
	}

	/**
	 * Reads the .hce file and asks KeyOper for the card number, returning "0" when the file
	 * content or the result fails TransUtil.Judge or any step throws.
	 */
	public String getCardNo(String conf) {
		String ret; // 存储介质逻辑序列号（卡号）
		try {
			Log.i("id:", ContextUtil.getUserId_2());
			Log.i("application", ContextUtil.getContextObject().toString());
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce");

			if (!TransUtil.Judge(data)) {
				ret = "0";
			} else {
				ret = KeyOper.getCardNo(data);
				Log.i("ret ", ret);
				if (!TransUtil.Judge(ret))
					ret = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "0";
		}

		return ret;
	}

	/**
	 * Returns null for an empty file or on any exception. Content that does not start with "[{" is
	 * taken as the single object addTrade writes first and is wrapped in a one-item list.
	 * Otherwise it is read as a JSON array.
	 */
	public ArrayList<TradeDetail> getTrades(String conf) {
		ArrayList<TradeDetail> ret;
		try {
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".trade");

			Log.i("data", data);

			if (TextUtils.isEmpty(data)) {
				ret = null;
			} else {
				// Content of one character makes substring throw, which the catch below turns into
				// null.
				if (!data.substring(0, 2).equals("[{")) {
					JsonUtil<TradeDetail> js = new JsonUtil<TradeDetail>();
					TradeDetail s = js.toObject(data, TradeDetail.class);

					ret = new ArrayList<TradeDetail>();
					ret.add(s);
				} else {
					JsonUtil<TradeDetail> js = new JsonUtil<TradeDetail>();
					ret = js.fromJsonList(data, TradeDetail.class);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * Writes the card data and empties the .trade and .re files in one go, so saving a card also
	 * clears its trade history and record data. Any write failure returns false, and earlier
	 * writes are not undone.
	 */
	public boolean saveCardInfo(String data, String conf) {
		boolean ret;
		try {
			LogUtils.logi("instace ContextUtil.getUserId():", "ContextUtil.getUserId():" + ContextUtil.getUserId_2());
			Log.i("存储application", ContextUtil.getContextObject().toString());
			FilesUtil.writeFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce", data);
			FilesUtil.writeFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".trade", "");
			FilesUtil.writeFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".re", "");

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("saveCardInfo", "write conf file error!");
			ret = false;
		}
		return ret;
	}

	/**
	 * Builds the new file text and writes it back whole. The first trade is written as a bare
	 * object, which getTrades accepts.
	 */
	public boolean addTrade(TradeDetail td, String conf) {
		boolean ret = false;
		try {
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".trade");

			List<TradeDetail> arl;
			String str = "";
			if (TextUtils.isEmpty(data)) {
				JsonUtil<TradeDetail> js = new JsonUtil<TradeDetail>();
				str = js.toString(td);
			} else {
				arl = getTrades(conf);
				// A .trade file that holds text but cannot be parsed is left as it is, and false
				// is returned.
				if (arl == null)
					return ret;
				// Drops the oldest entry when ten are held, so the list stays at ten. With entries
				// t1 to t10, t1 is removed and td becomes the tenth.
				if (arl.size() == 10) {
					arl.remove(0);
				}
				arl.add(td);
				JsonUtil<List<TradeDetail>> js = new JsonUtil<List<TradeDetail>>();
				str = js.toString(arl);
			}
			FilesUtil.writeFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".trade", str);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Each transEn overload passes its arguments plus the current user id on to the KeyOper
	 * overload with the same extra arguments.
	 */
	public boolean transEn(String r3, String r4) {
		return KeyOper.transEn(r3, r4, ContextUtil.getInstance().getUserId_2());
	}

	public boolean transEn(String dr3, String dr4, String keyRe, String conf) {
		Log.i("r1:", dr3);
		Log.i("r2:", dr4);
		return KeyOper.transEn(dr3, dr4, ContextUtil.getInstance().getUserId_2(), keyRe, conf);
	}

	public boolean transEn(String r1, String r2, String keyRe) {
		Log.i("r1:", r1);
		Log.i("r2:", r2);
		return KeyOper.transEn(r1, r2, ContextUtil.getInstance().getUserId_2(), keyRe);

	}

	// 获得可用余额，失败返回0
	public String getBalanceEx(String conf) {
		String ret;
		try {
			Log.i("id:", ContextUtil.getUserId_2());
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce");

			if (!TransUtil.Judge(data)) {
				ret = "0";
			} else {
				ret = KeyOper.getBalance(data);
				Log.i("ret ", ret);
				if (!TransUtil.Judge(ret))
					ret = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "0";
		}

		return ret;
	}

	// 获得可用余额
	// 返回参数：可用余额(8F) / 6581
	public String getBalance(String conf) {
		String ret;
		try {
			Log.i("id:", ContextUtil.getUserId_2());
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce");

			if (!TransUtil.Judge(data)) {
				ret = "00000000";
			} else {
				ret = KeyOper.getBalance(data);
				Log.i("ret ", ret);
				if (!TransUtil.Judge(ret))
					ret = MEMORY_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = MEMORY_ERROR;
		}

		return ret;
	}

	/**
	 * Reads the balance from the default file, not a conf argument, and refuses with MONEY_ERROR
	 * when TransUtil.compare rejects balance against money. The reply is the balance, then R1, six
	 * zero characters, R2, R3 and R4 from the session. termno and smoney are stored last, so a
	 * rejected call leaves the values from an earlier call in place.
	 */
	public String getInitPurchase(String index, String money, String termno) {
		String ret = "";

		String balance = getBalance(CloudCardUtils.getInstance().getDefaultFileName());
		// getBalance can return MEMORY_ERROR as a string, so this check and the compare below
		// decide whether it is used as a balance.
		if (!TransUtil.Judge(balance))
			return MEMORY_ERROR;

		Log.i("money", money);
		Log.i("balance", balance);
		if (!TransUtil.compare(balance, money)) {
			return MONEY_ERROR;
		}

		session = KeyOper.getData(ContextUtil.getInstance().getUserId_2());
		if (session == null) {
			Log.e("session", "session is null");
			return MEMORY_ERROR;
		}
		// 密文2：[1][2][3][4]
		ret += balance;
		ret += session.getR1();
		ret += "000000";
		ret += session.getR2();
		ret += session.getR3();
		ret += session.getR4();

		this.termno = termno;
		smoney = money;
		return ret;
	}

	/**
	 * Checks mac1 against the session and the amount and terminal stored by getInitPurchase, and
	 * returns MAC_ERROR on mismatch. The reply is the first 8 hex characters of TAC followed by
	 * the first 8 of mac2.
	 */
	public String getPurchase(String seq, String date, String time, String mac1) {
		String ret = "";
		Log.i("seq", seq);
		Log.i("date", date);
		Log.i("time", time);
		Log.i("mac1", mac1);
		Log.i("smoney", smoney);
		Log.i("termno", termno);
		if (!KeyOper.VaildMac1(session, smoney, termno, date, time, mac1)) {
			Log.e("VaildMac1", "VaildMac1 is error");
			return MAC_ERROR;
		}

		// Mac2：[1][2]
		String mac2 = KeyOper.getMac2(session, smoney);
		if (!TransUtil.Judge(mac2))
			return MEMORY_ERROR;

		// 截取前4个字节
		mac2 = mac2.substring(0, 8);

		// TAC：[3]
		String TAC = KeyOper.getTac(session, smoney, termno, seq, date, time);
		if (!TransUtil.Judge(TAC))
			return MEMORY_ERROR;

		// 截取前4个字节
		TAC = TAC.substring(0, 8);
		// 密文3：[5][6]
		ret += TAC;
		ret += mac2;

		return ret;
	}

	// 应用信息后继读
	public String readRecord(byte id, String conf) {
		String ret;
		try {
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".re");
			if (!TransUtil.Judge(data)) {
				ret = MEMORY_ERROR;
			} else {
				ret = KeyOper.readRecord(id, data);
				Log.i("ret ", ret);
				if (!TransUtil.Judge(ret))
					ret = MEMORY_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = MEMORY_ERROR;
		}

		return ret;
	}

	public boolean update(byte len, String keyRf) {
		return KeyOper.update(len, keyRf, ContextUtil.getInstance().getUserId_2());
	}

	/**
	 * Same balance checks as getInitPurchase, but the reply is the balance, the stored tradeNo, a
	 * fixed ten-character type field and a new random value, with no session. The random value is
	 * kept in random for getPurchaseEx.
	 */
	public String getInitPurchaseEx(String index, String money, String termno) {
		String ret = "";

		String balance = getBalance(CloudCardUtils.getInstance().getDefaultFileName());
		if (!TransUtil.Judge(balance))
			return MEMORY_ERROR;

		Log.i("money", money);
		Log.i("balance", balance);
		if (!TransUtil.compare(balance, money)) {
			return MONEY_ERROR;
		}

		// 密文2：[1][2][3][4]
		ret += balance;
		ret += getTradeNo();
		// 交易类型标识
		ret += "0000000100";
		// 交易随机数
		this.random = TransUtil.GetRan(4);
		ret += this.random;

		this.termno = termno;
		smoney = money;

		return ret;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	/**
	 * After the mac1 check it builds mac2 and TAC from random, tradeNo, seq and the stored amount
	 * and terminal. It then records the trade in the default trade file and passes the amount to
	 * KeyOper.minusMoney. The trade is written before that call.
	 */
	public String getPurchaseEx(String seq, String date, String time, String mac1) {
		String ret = "";
		Log.i("seq", seq);
		Log.i("date", date);
		Log.i("time", time);
		Log.i("mac1", mac1);
		Log.i("smoney", smoney);
		if (!KeyOper.VaildMac1Ex(random, tradeNo, seq, smoney, termno, date, time, mac1)) {
			Log.e("VaildMac1", "VaildMac1 is error");
			return MAC_ERROR;
		}

		// Mac2：[1][2]
		String mac2 = KeyOper.getMac2Ex(random, tradeNo, seq, smoney);
		Log.i("mac2", mac2);
		if (!TransUtil.Judge(mac2))
			return MEMORY_ERROR;

		// 截取前4个字节
		mac2 = mac2.substring(0, 8);

		// TAC：[3]
		String TAC = KeyOper.getTacEx(random, tradeNo, smoney, termno, seq, date, time);
		if (!TransUtil.Judge(TAC))
			return MEMORY_ERROR;

		// 截取前4个字节
		TAC = TAC.substring(0, 8);
		// 密文3：[5][6]
		ret += TAC;
		ret += mac2;

		// 交易详情存储
		TradeDetail td = new TradeDetail();
		// smoney is hex, so "000003E8" is stored as the decimal text "1000".
		int money = Integer.parseInt(smoney, 16);
		td.setMoney(String.valueOf(money));
		td.setTAC(TAC);
		td.setMac(mac2);
		td.setIcseq(tradeNo);
		td.setTradeNo(tradeNo);
		td.setTermNo(termno);
		// prove looks for this type "09" together with icseq equal to tradeNo to return these MAC
		// and TAC values later.
		td.setTradeType("09");
		td.setTradeDate(TimeUtil.toDate(date));
		td.setTradeTime(TimeUtil.toTime(time));
		// 存储
		addTrade(td, CloudCardUtils.getInstance().getDefaultFileName());

		money = Integer.parseInt(smoney, 16);
		// 余额减少并存储
		KeyOper.minusMoney(money, ContextUtil.getInstance().getUserId_2());

		return ret;
	}

	/**
	 * Maps the command text to a record number in the .re data. "2701" to "2712" give records 1 to
	 * 18, read as the hex value less 0x2700, so "270A" gives 10. "1E" gives record 30. A missing
	 * or unreadable file gives an empty string. Any other code, including lower-case hex such as
	 * "270a", gives MEMORY_ERROR.
	 */
	public String readCapp(String shot, String conf) /* 读卡公共应用文件 */
	{
		String s12;
		String data;

		try {
			data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".re");
			if (!TransUtil.Judge(data))
				return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		if (shot.equals("2701")) // 读应用信息头
			s12 = KeyOper.readRecord((byte) 1, data);
		else if (shot.equals("2702")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 2, data);
		else if (shot.equals("2703")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 3, data);
		else if (shot.equals("2704")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 4, data);
		else if (shot.equals("2705")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 5, data);
		else if (shot.equals("2706")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 6, data);
		else if (shot.equals("2707")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 7, data);
		else if (shot.equals("2708")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 8, data);
		else if (shot.equals("2709")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 9, data);
		else if (shot.equals("270A")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 10, data);
		else if (shot.equals("270B")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 11, data);
		else if (shot.equals("270C")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 12, data);
		else if (shot.equals("270D")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 13, data);
		else if (shot.equals("270E")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 14, data);
		else if (shot.equals("270F")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 15, data);
		else if (shot.equals("2710")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 16, data);
		else if (shot.equals("2711")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 17, data);
		else if (shot.equals("2712")) // 读后继数据
			s12 = KeyOper.readRecord((byte) 18, data);
		else if (shot.equals("1E")) // 终端机编号
			s12 = KeyOper.readRecord((byte) 30, data);
		else
			s12 = MEMORY_ERROR;

		return s12;
	}

	// 电子联网钱包文件
	public String getFile15(String conf) {
		String ret;
		try {
			Log.i("id:", ContextUtil.getUserId_2());
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce");

			if (!TransUtil.Judge(data)) {
				ret = "";
			} else {
				ret = KeyOper.getFile15(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}

		return ret;
	}

	// 子域
	public String getFile17(String conf) {
		String ret;
		try {
			Log.i("id:", ContextUtil.getUserId_2());
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".hce");

			if (!TransUtil.Judge(data)) {
				ret = "";
			} else {
				ret = KeyOper.getFile17(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}

		return ret;
	}

	/**
	 * ic 0x06 selects trade type "06" and any other value selects "09". The first stored trade,
	 * oldest first, whose type and icseq both match seq gives mac + TAC + "9000" as bytes. An
	 * empty file, a parse failure, no match or an exception give MEMORY_ERROR as bytes.
	 */
	public byte[] prove(byte ic, String seq, String conf) {
		byte[] ret;
		String str = "09";

		if (ic == (byte) 0x06) {
			str = "06";
		} else {
			str = "09";
		}

		try {
			String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+conf+".trade");

			if (TextUtils.isEmpty(data)) {
				ret = TransUtil.HexString2Bytes(MEMORY_ERROR);
			} else {
				List<TradeDetail> arl = getTrades(conf);
				if (arl == null)
					return TransUtil.HexString2Bytes(MEMORY_ERROR);
				for (TradeDetail td : arl) {
					if (td.getTradeType().equals(str)) {
						if (td.getIcseq().equals(seq)) {
							String ret0 = td.getMac() + td.getTAC() + "9000";
							ret = TransUtil.HexString2Bytes(ret0);
							return ret;
						}
					}
				}
				ret = TransUtil.HexString2Bytes(MEMORY_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = TransUtil.HexString2Bytes(MEMORY_ERROR);
		}

		return ret;
	}

	/**
	 * Joins the toString of up to count trades from the default file, newest first. With five
	 * trades and count 3 it takes indices 4, 3 and 2. A count above the size is clamped, and a
	 * zero or negative count, a missing list or an empty list give "".
	 */
	public String getTradeRecord(int count) {
		String ret = "";
		List<TradeDetail> arl = getTrades(CloudCardUtils.getInstance().getDefaultFileName());
		if (arl == null)
			return ret;
		if (arl.size() < count)
			count = arl.size();
		if (arl.size() == 0)
			return ret;
		for (int i = 0; i < count; i++) {
			if (i >= arl.size())
				break;
			TradeDetail td = arl.get(arl.size() - 1 - i);
			ret += td.toString();
		}
		return ret;
	}
}
