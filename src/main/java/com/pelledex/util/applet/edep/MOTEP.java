/*
 * Serves offline queries for a wallet applet selected by MOT_EPAID. Most query types go to
 * EDEPApplet, and type 7 is answered with a fixed label. Type 8 opens a fresh session, selects the
 * applet and reads one value with a single APDU, keeping the last result in m_szOverBalance.
 */
package com.pelledex.util.applet.edep;

import com.pelledex.util.applet.factory.CardApplet;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

public class MOTEP extends EDEPApplet implements CardApplet
{
	public MOTEP(){}
	
	@Override
	public String getCardOffLineInfo(Iso7816_nfc.Tag tag, int nType)
	{
		String szResult;
		switch (nType)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
			szResult = super.getCardOffLineInfo(tag, nType);
			break;
		case 7:
			szResult = "交通部电子钱包应用";
			break;
		case 8:
			szResult = getOverLimitBalance(tag);
			break;
		default:
			szResult = "ERR_PARAMESTYPE";
			break;
		}
		return szResult;
	}

	@Override
	public HashMap<String, String> getMapForOnlineStartTrade(Iso7816_nfc.Tag tag,String szParames)
	{
		return super.getMapForOnlineStartTrade(tag, szParames);
	}
	
	@Override
	public HashMap<String, String> getMapForHostTradeResponse(Iso7816_nfc.Tag tag,String szResponse)
	{
		return super.getMapForHostTradeResponse(tag, szResponse);
	}

	public void initCache()
	{
		super.initCache(MOT_EPAID, null, null, true, (byte) 1);
	}
	
	
	private final byte[] MOT_EPAID = {(byte) 0xA0, 0x00, 0x00, 0x06, 0x32, 0x4D, 0x4F, 0x54,
										0x2E, 0x43, 0x50, 0x54, 0x49, 0x43, 0x30, 0x32};
	private final byte[] TER_ID = {0x01 , 0x02 , 0x03 , 0x04, 0x05, 0x06};
	private String m_szOverBalance;//透支余额
	/**
	 * 获取超额透支余额
	 */
	public String getOverLimitBalance(Iso7816_nfc.Tag tag){
		// Closing before connecting drops any session left by an earlier query, so the select
		// below starts from a new connection.
		tag.close();
		if (!tag.connect())
		{
			return "ERR_NFCCONNECT";
		}
		int rv = tag.selectByName(MOT_EPAID);
		// Any status other than 36864 counts as failure; connect and select failures are returned
		// without touching m_szOverBalance.
		if (rv != 36864)
		{
			return "ERR_SELECTAID";
		}
		String szApdu = "805C010204";
		rv= tag.sendAPDU(szApdu);
		if (rv != 36864)
		{
			m_szOverBalance = "ERR_GETBALANCE";
		}
		else
		{
			// The response is read as hexadecimal, so "000003E8" gives 1000; a value above
			// Integer.MAX_VALUE throws NumberFormatException.
			int nbalance = Integer.valueOf(tag.GetRes(), 16);
			m_szOverBalance = String.valueOf(nbalance);
		}
		return m_szOverBalance;
	}
}
