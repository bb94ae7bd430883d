/*
 * Trims the type 2 result of EDEPApplet for one card; all other queries and both trade calls go to
 * the parent unchanged.
 */
package com.pelledex.util.applet.edep;

import com.pelledex.util.applet.factory.CardApplet;
import com.pelledex.util.nfccardmanager.NFCCardDef;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

public class HFTongDemo extends EDEPApplet implements CardApplet
{
	@Override
	public String getCardOffLineInfo(Iso7816_nfc.Tag tag, int nType)
	{
		String szResult;
		if (nType == 2)
		{
			szResult = super.getCardOffLineInfo(tag, nType);
			// Error codes pass through whole, while a valid value loses its first four characters,
			// so a 12-character result comes back as its last 8.
			if (!NFCCardDef.ERR_STRARRAY.contains(szResult))
			{
				szResult = szResult.substring(4);
			}
		}
		else
		{
			szResult = super.getCardOffLineInfo(tag, nType);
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
	
	private final byte[] HFTONG_AID = {0x56, 0x42, 0x55, 0x53, 0x43, 0x41, 0x52, 0x44};
	private final byte[] PIN_DATA = new byte[3];
	public void initCache()
	{
		// Unlike HFTong, this passes an AID and no file ID, three zero PIN bytes and a final byte
		// of 1.
		super.initCache(HFTONG_AID, null, PIN_DATA, true, (byte) 1);
	}
}
