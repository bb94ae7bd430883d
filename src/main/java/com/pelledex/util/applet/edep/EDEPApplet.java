/*
 * Drives a card application over an ISO 7816 tag. It selects the application by AID or by file id,
 * reads files 0x15 and 0x16 into cached fields, reads the balance, and formats up to ten records
 * of file 0x18. It also runs a two-step online load: an initialize command, then a load command.
 * initCache must run first, because it sets the AID, file id, PIN, purse kind and key index that
 * every card call uses. Most read methods close and reconnect the tag before selecting, but the
 * online load steps reuse the open session.
 */
package com.pelledex.util.applet.edep;

import com.pelledex.util.jwbaseutil.JWBaseUtil;
import com.pelledex.util.nfccardmanager.NFCCardDef;
import com.pelledex.util.nfccardmanager.NFCCardManagerUtil;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public abstract class EDEPApplet
{
	private byte[] mByFID;
	private String  m_szCardID;
	private String  m_szStartEndDate;
	private String  m_szCardType;
	private String  m_szCertType;
	private String  m_szCertID;
	private String  m_szCHName;
	private String  m_szBalance;
	private String  m_szInitData;
	private String  mStrFile15;
	private String  mStrFile16;
	private byte[]  m_byAid;
	private byte[]  m_byPin;
	private byte    m_bKeyIndex;
	private boolean m_isEP;
	/**
	 * Status word 0x9000 is the ISO 7816 success code, and every card call is compared with it.
	 */
	protected final int SWOK = 0x9000;
	
	public EDEPApplet()
	{
	}
	
	/**
	 * Clears the cached file strings and parsed fields. A null card id makes the next
	 * getCardOffLineInfo read the card again. m_szInitData is not cleared here.
	 */
	protected void initCache(byte[] byAid,byte[] byFid,byte[] byPin,boolean isEP,byte keyindex)
	{
		m_szBalance = null;
		m_szCardID = null;
		m_szStartEndDate = null;
		m_szCertType = null;
		m_szCertID = null;
		m_szCHName = null;
		m_szCardType = null;
		mStrFile15 = null;
		mStrFile16 = null;
		m_byAid = byAid;
		m_byPin = byPin;
		m_isEP = isEP;
		m_bKeyIndex = keyindex;
		mByFID = byFid;
	}
	
	protected String getFile15()
	{
		return mStrFile15;
	}
	
	protected String getFile16()
	{
		return mStrFile16;
	}
	
	protected String getAPPInfo(Iso7816_nfc.Tag tag)
	{
		// Closing before connecting gives each read a fresh session, whatever state earlier calls
		// left the tag in.
		tag.close();
		if (false == tag.connect())
		{
			mStrFile15 = "ERR_NFCCONNECT";
			mStrFile16 = "ERR_NFCCONNECT";
			return "ERR_NFCCONNECT";
		}
		
		int rv = selectApplet(tag);
		if (rv != SWOK)
		{
			mStrFile15 = "ERR_SELECTAID";
			mStrFile16 = "ERR_SELECTAID";
			return "ERR_SELECTAID";
		}
		
		// Both file strings hold error markers until the matching read succeeds, so any early
		// failure leaves a marker rather than stale data.
		mStrFile16 = "ERR_READBINARY16";
		mStrFile15 = "ERR_READBINARY15";
		if (tag.readBinary((byte)0x15) != SWOK)
		{
			m_szStartEndDate = "ERR_READBINARY15";
			m_szCardID = "ERR_READBINARY15";
			mStrFile15 = "ERR_READBINARY15";
		}
		else
		{
			String szData = tag.GetRes();
			mStrFile15 = szData;
			// The response must be exactly 60 characters. The card id comes from characters 20-39
			// and the start/end date from 40-55; the rest is ignored.
			if (60 != szData.length())
			{
				m_szStartEndDate = "ERR_15FILEDATA";
				m_szCardID = "ERR_15FILEDATA";
			}
			else
			{
				m_szCardID = szData.substring(20, 40);
				m_szStartEndDate = szData.substring(40, 56);
			}
		}
		
		if (tag.readBinary((byte)0x16) != SWOK)
		{
			m_szCardType = "ERR_READBINARY16";
			m_szCertType = "ERR_READBINARY16";
			m_szCertID = "ERR_READBINARY16";
			m_szCHName = "ERR_READBINARY16";
			mStrFile16 = "ERR_READBINARY16";
		}
		else
		{
			String szData = tag.GetRes();
			mStrFile16 = szData;
			// The response must be exactly 110 characters. Card type comes from 0-1, holder name
			// from 4-43, cert id from 44-107 and cert type from 108-109; characters 2-3 are
			// unused.
			if (110 != szData.length())
			{
				m_szCardType = "ERR_16FILEDATA";
				m_szCertType = "ERR_16FILEDATA";
				m_szCertID = "ERR_16FILEDATA";
				m_szCHName = "ERR_16FILEDATA";
			}
			else
			{
				m_szCardType = szData.substring(0, 2);
				m_szCertType = szData.substring(108, 110);
				m_szCertID = szData.substring(44, 108);
				m_szCHName = szData.substring(4, 44);
			}
		}
		// Read or length failures on files 0x15 and 0x16 still return STR_OK. They show up only as
		// error markers in the cached fields.
		return "STR_OK";
	}
	
	protected String getCardOffLineInfo(Iso7816_nfc.Tag tag,int nType)
	{
		String szRet = null;
		
		// The card is read only when no card id is cached or the cached one is an error marker.
		// After that, types 2-6 are answered from the cache.
		if (m_szCardID == null || NFCCardDef.ERR_STRARRAY.contains(m_szCardID))
		{
			szRet = getAPPInfo(tag);
			if (szRet != "STR_OK")
			{
				tag.close();
				return szRet;
			}
		}
		// Types 1 and 10 always go back to the card. Types 2-4 return cached strings, and types 5
		// and 6 decode cached hex. Any other value gives ERR_PARAMESTYPE.
		switch (nType)
		{
		case 1:
			tag.close();
			szRet = getBalance(tag,m_isEP);
			break;
		case 2:
			szRet = m_szCardID;
			break;
		case 3:
			szRet = m_szStartEndDate;
			break;
		case 4:
			szRet = m_szCertType;
			break;
		case 5:
			if (NFCCardDef.ERR_STRARRAY.contains(m_szCertID)) 
			{
				szRet = m_szCertID;
			} 
			else
			{
				// The bytes are decoded with the platform default charset, unlike the holder name,
				// which uses GBK.
				szRet = new String(JWBaseUtil.hex2byte(m_szCertID));
			}
			break;
		case 6:
			if (NFCCardDef.ERR_STRARRAY.contains(m_szCHName))
			{
				szRet = m_szCHName;
				break;
			}
			// The hex holder name is turned into bytes and decoded as GBK. If that charset is
			// missing, the result is ERR_NOTAG.
			byte[] hex5f20 = JWBaseUtil.hex2byte(m_szCHName);
			try
			{
				szRet = new String(hex5f20, "GBK");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				szRet = "ERR_NOTAG";
			}
			break;
		case 10:
			tag.close();
			szRet = get18FileJWLog(tag);
			break;
		default:
			szRet = "ERR_PARAMESTYPE";
			break;
		}
		return szRet;
	}
	
	
	//读取18文件交易记录
	protected String get18FileJWLog(Iso7816_nfc.Tag tag)
	{
		// It reconnects and selects the application, verifies the PIN when one is set, then reads
		// records from file 0x18.
		int nRet = -1;
		final String SEPARATE1 = "&";
		StringBuilder szBuilder = new StringBuilder();
		tag.close();
		if (false == tag.connect())
		{
			return "ERR_NFCCONNECT";
		}
		int rv = selectApplet(tag);
		if (rv != SWOK)
		{
			return "ERR_SELECTAID";
		}
		if (m_byPin != null)
		{
			rv = tag.verify(m_byPin);
			if (rv != SWOK)
			{
				return "ERR_VERIFYPIN";
			}
		}
		
		// Reads records 1 to 10 and stops at the first non-success. It returns what was collected,
		// or an empty string if record 1 fails. Each record is followed by "&", so a full read
		// ends with a trailing "&".
		for (int i = 1; i < 11; ++i)
		{
			nRet = tag.readRecord((byte)0x18, i);
			if (nRet != SWOK)
			{
				return szBuilder.toString();
			}
			szBuilder.append(parseTradeDetail(tag.GetRes()));
			szBuilder.append(SEPARATE1);
		}

		return szBuilder.toString();
	}
	
	/**
	 * Formats one record as "label:value|" pairs taken from fixed positions, so it needs at least
	 * 46 characters or substring throws. Characters 0-3 are a hex counter, 4-9 and 10-17 are
	 * amounts, 18-19 a type code, 20-31 a terminal field, 32-39 the date and 40-45 the time.
	 */
	private Object parseTradeDetail(String szDetail)
	{
		final String SEPARATE1 = "|";
		final String SEPARATE2 = ":";
		StringBuilder szbBuilder = new StringBuilder();
		szbBuilder.append("\u4ea4\u6613\u5e8f\u53f7");
		szbBuilder.append(SEPARATE2);
		// The hex counter is shown in decimal; for example "000A" becomes "10".
		szbBuilder.append(String.valueOf(Integer.valueOf(szDetail.substring(0, 4), 16)));
		szbBuilder.append(SEPARATE1);
		
		szbBuilder.append("\u900f\u652f\u9650\u989d");
		szbBuilder.append(SEPARATE2);
		szbBuilder.append(JWBaseUtil.stringMoneyTrans(szDetail.substring(4, 10), 16));
		szbBuilder.append(SEPARATE1);
		
		szbBuilder.append("\u4ea4\u6613\u91d1\u989d");
		szbBuilder.append(SEPARATE2);
		szbBuilder.append(JWBaseUtil.stringMoneyTrans(szDetail.substring(10, 18), 16));
		szbBuilder.append(SEPARATE1);
		
		szbBuilder.append("\u4ea4\u6613\u7c7b\u578b");
		szbBuilder.append(SEPARATE2);
		// Codes "01" to "09" each map to a fixed label, and any other code falls through to the
		// final default label.
		if (szDetail.substring(18, 20).equals("01"))
			szbBuilder.append("\u7535\u5b50\u5b58\u6298\u5708\u5b58");
		else if (szDetail.substring(18, 20).equals("02"))
			szbBuilder.append("\u7535\u5b50\u94b1\u5305\u5708\u5b58");
		else if (szDetail.substring(18, 20).equals("03"))
			szbBuilder.append("\u5708\u63d0");
		else if (szDetail.substring(18, 20).equals("04"))
			szbBuilder.append("\u7535\u5b50\u5b58\u6298\u53d6\u6b3e");
		else if (szDetail.substring(18, 20).equals("05"))
			szbBuilder.append("\u7535\u5b50\u5b58\u6298\u6d88\u8d39");
		else if (szDetail.substring(18, 20).equals("06"))
			szbBuilder.append("\u7535\u5b50\u94b1\u5305\u6d88\u8d39");
		else if (szDetail.substring(18, 20).equals("07"))
			szbBuilder.append("\u4fee\u6539\u900f\u652f\u9650\u989d");
		else if (szDetail.substring(18, 20).equals("08"))
			szbBuilder.append("\u4fe1\u7528\u6d88\u8d39");
		else if (szDetail.substring(18, 20).equals("09"))
			szbBuilder.append("\u590d\u5408\u6d88\u8d39");
		else
			szbBuilder.append("\u672a\u77e5");
		szbBuilder.append(SEPARATE1);
		
		szbBuilder.append("\u7ec8\u7aef\u673a\u7f16\u53f7");
		szbBuilder.append(SEPARATE2);
		szbBuilder.append(szDetail.substring(20, 32));
		szbBuilder.append(SEPARATE1);
		
		szbBuilder.append("\u4ea4\u6613\u65e5\u671f");
		szbBuilder.append(SEPARATE2);
		szbBuilder.append(szDetail.substring(32, 40));
		szbBuilder.append(SEPARATE1);
		
		szbBuilder.append("\u4ea4\u6613\u65f6\u95f4");
		szbBuilder.append(SEPARATE2);
		szbBuilder.append(szDetail.substring(40, 46));
		szbBuilder.append(SEPARATE1);
		
		return szbBuilder.toString();
	}
	
	//在线圈存分离初始化
	protected int initforLoad(Iso7816_nfc.Tag tag,String szTerId,int nMoney,byte nKeyIndex)
	{
		// Builds the initialize-for-load command: CLA 80, INS 50, P1 00, then P2 02 for an
		// electronic purse or 01 otherwise, then Lc 0B. The 11 data bytes are the key index (1),
		// the amount (4) and the terminal id, which must be 12 hex characters to fill Lc.
		StringBuilder szBuilder = new StringBuilder();
		szBuilder.append("805000");
		if (m_isEP)
			szBuilder.append("02");
		else
			szBuilder.append("01");
		szBuilder.append("0B");
		byte[] bykid = {nKeyIndex};
		szBuilder.append(JWBaseUtil.byte2hex(bykid));
		// The amount is written as 8 hex digits; for example 100 becomes "00000064".
		szBuilder.append(String.format("%08X", nMoney));
		szBuilder.append(szTerId);
		// Dropping the 10-character header keeps only the 22-character data field, which
		// getMapForOnlineStartTrade later puts in front of the card response.
		m_szInitData = szBuilder.toString().substring(10);
		return tag.sendAPDU(szBuilder.toString());

	}
	
	protected HashMap<String, String> getMapForOnlineStartTrade(Iso7816_nfc.Tag tag, String szParames)
	{
		int nRet = -1;
		final String STARTTRADE = "11";
		HashMap<String, String> haspMap = new HashMap<>();

		// Expects "11&terminalId&amount". A missing field throws ArrayIndexOutOfBoundsException,
		// and a non-numeric amount throws NumberFormatException.
		String[] strarray = szParames.split("&");
		if (strarray.length < 1)
		{
			NFCCardManagerUtil.getHashMapError("ERR_PARAMESVALUE");
		}

		if (strarray[0].equals(STARTTRADE))
		{
			String szTerId = strarray[1];
			// nType is fixed at 102, so initforLoad always runs once the select and PIN checks
			// pass.
			int nType = 102;
			int nMoney = Integer.valueOf(strarray[2]);
			// There is no reconnect here, so the caller must already have the tag connected.
			nRet = selectApplet(tag);
			if (nRet != SWOK)
			{
				tag.close();
				haspMap = NFCCardManagerUtil.getHashMapError("ERR_SELECTAID");
			}
			else if (m_byPin != null && (tag.verify(m_byPin) != SWOK))
			{
				tag.close();
				haspMap = NFCCardManagerUtil.getHashMapError("ERR_VERIFYPIN");
			}
			else if (nType == 102 && initforLoad(tag, szTerId, nMoney, m_bKeyIndex) != SWOK)
			{
				tag.close();
				haspMap = NFCCardManagerUtil.getHashMapError("ERR_INITFORONLINE");
			}
			else
			{
				// On success the tag stays open, so getMapForHostTradeResponse can send the load
				// command in the same session.
				String szResponse = m_szInitData + tag.GetRes();
				haspMap.put("ResultCode", "STR_OK");
				haspMap.put("ResultInitResponse", szResponse);
			}
		}
		else
		{
			haspMap = NFCCardManagerUtil.getHashMapError("ERR_PARAMESVALUE");
			return haspMap;
		}
		return haspMap;
	}

	protected HashMap<String, String> getMapForHostTradeResponse(Iso7816_nfc.Tag tag, String szLoadCmdData)
	{
		HashMap<String, String> haspMap = null;
		String szCmd;

		// The load data must be 22 hex characters, which is 11 bytes and matches the Lc 0B in the
		// command header.
		if (szLoadCmdData.length() != 22)
		{
			tag.close();
			haspMap = NFCCardManagerUtil.getHashMapError("ERR_SCRIPTPUT");
			return haspMap;
		}
		szCmd = "805200000B" + szLoadCmdData;
		if (tag.sendAPDU(szCmd) != SWOK)
		{
			tag.close();
			haspMap = NFCCardManagerUtil.getHashMapError("ERR_SCRIPTPUT");
			return haspMap;
		}
		
		haspMap = new HashMap<>();
		haspMap.put("ResultCode", "STR_OK");
		// The session ends here on success too, so a new trade starts with a connected tag again.
		tag.close();
		return haspMap;
	}

	protected String getBalance(Iso7816_nfc.Tag tag,boolean isEP)
	{
		tag.close();
		if (false == tag.connect())
		{
			return "ERR_NFCCONNECT";
		}
		
		int rv = selectApplet(tag);
		if (rv != SWOK)
		{
			return "ERR_SELECTAID";
		}
		
		// The two commands differ only in P2 (02 for an electronic purse, 01 otherwise) and ask
		// for a 4-byte balance.
		final String EP_BALANCE_APDU = "805C000204";
		final String ED_BALANCE_APDU = "805C000104";
		if (isEP)
		{
			rv = tag.sendAPDU(EP_BALANCE_APDU);
		}
		else
		{
			rv = tag.sendAPDU(ED_BALANCE_APDU);
		}
		if(rv != SWOK)
		{
			m_szBalance = "ERR_GETBALANCE";
		}
		else
		{
			// The hex balance is converted to decimal, so "000003E8" becomes "1000". A value above
			// 7FFFFFFF makes Integer.valueOf throw NumberFormatException.
			m_szBalance = String.valueOf(Integer.valueOf(tag.GetRes(), 16));
		}

		return m_szBalance;
	}
	
	private int selectApplet(Iso7816_nfc.Tag tag)
	{
		// When both are set, the AID takes precedence over the file id.
		if (m_byAid != null)
		{
			return tag.selectByName(m_byAid);
		}
		else if (mByFID != null)
		{
			return tag.selectByID(mByFID);
		}
		// neither AID nor FID set: report "file or application not found"
		return 0x6A82;
	}
}
