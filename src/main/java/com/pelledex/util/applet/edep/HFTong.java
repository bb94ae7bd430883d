/*
 * Answers offline card queries for one card applet built on EDEPApplet. Query types 1, 3, 4, 5, 6
 * and 10 go straight to the parent. Types 2 and 7 are cut from the cached file 15 string, and the
 * parent is asked to refresh the cache first when file 15 or 16 is missing or holds an error code.
 * Type 7 turns two decimal fields into a readable main, sub and original card type label. The
 * constructor sets up the cache, so each instance is configured before its first query.
 */
package com.pelledex.util.applet.edep;

import com.pelledex.util.applet.factory.CardApplet;
import com.pelledex.util.nfccardmanager.NFCCardDef;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.util.HashMap;

public class HFTong extends EDEPApplet implements CardApplet
{
	public HFTong()
	{
		// Instance field initializers run before this body, so HFTONG_FID and PIN_DATA are already
		// set when initCache reads them.
		initCache();
	}
	
	@Override
	public String getCardOffLineInfo(Iso7816_nfc.Tag tag, int nType)
	{
		String szResult;
		if ((nType == 1)
				|| (nType == 10)
				|| (nType == 3)
				|| (nType == 5)
				|| (nType == 4)
				|| (nType == 6))
		{
			szResult = super.getCardOffLineInfo(tag, nType);
		}
		else
		{
			if (getFile15() == null ||
					NFCCardDef.ERR_STRARRAY.contains(getFile15()) ||
					getFile16() == null ||
					NFCCardDef.ERR_STRARRAY.contains(getFile16()))
			{
				// The return value of this type 2 call is dropped; the getters are read again
				// below, so any refresh of files 15 and 16 done by the parent is picked up.
				super.getCardOffLineInfo(tag, 2);
			}
			//获取卡片信息处理
			String ACSN = getFile15();//卡片文件15
			String ICCID = getFile16();//卡片文件16
			// When either file holds an error code, the file 15 value is returned as it is, which
			// is the error code itself when file 15 failed.
			if (NFCCardDef.ERR_STRARRAY.contains(ACSN) ||
					NFCCardDef.ERR_STRARRAY.contains(ICCID))
			{
				szResult = ACSN;
			}
			else
			{
				switch (nType)
				{
				case 2:
					// Characters 32 to 39 of file 15, eight characters in all.
					szResult = ACSN.substring(32, 40);
					break;

				case 7:
					// Characters 56-57 and 58-59 are parsed as decimal, so "0109" there gives main
					// type 1 and sub type 9; a non-digit pair throws NumberFormatException.
					int nMainType = Integer.valueOf(ACSN.substring(56, 58));
					int nSubType = Integer.valueOf(ACSN.substring(58, 60));
					szResult = getCardType(nMainType, nSubType);
					break;
				// Types 8 and 9, and any value not listed in the first branch, end here.
				default:
					szResult = "ERR_PARAMESTYPE";
					break;
				}				
			}		
		}
		return szResult;
	}
	
	/**
	 * 获取卡片类型信息
	 */
	private String getCardType(int nMainType,int nSubType)
	{
		// Builds a label of three parts joined by semicolons: main type, sub type and original
		// card type. Each main type accepts its own set of sub types, and a sub type outside that
		// set gives the unknown label for both sub and original type. For example, main 2 with sub
		// 1 gives the student card with original type C, while main 2 with sub 9 gives unknown.
		StringBuilder csbResult = new StringBuilder();
		csbResult.append("主卡类型:");
		switch (nMainType)
		{
		case 0:
			csbResult.append("普通卡");
			csbResult.append("");
			csbResult.append(";子卡类型:");
			if (nSubType == 0)
			{
				csbResult.append("普通卡");
				csbResult.append(";原卡类型:K卡");
			}
			else if (nSubType == 9)
			{
				csbResult.append("异形卡");
				csbResult.append(";原卡类型:Y卡");
			}
			else
			{
				csbResult.append("未知卡;原卡类型:未知卡");
			}
			break;
		case 1:
			csbResult.append("记名卡");
			csbResult.append(";");
			csbResult.append("子卡类型:");
			if (nSubType == 0)
			{
				csbResult.append("普通卡");
				csbResult.append(";原卡类型:A卡");
			}
			else if (nSubType == 9)
			{
				csbResult.append("异形卡");
				csbResult.append(";原卡类型:Y卡");
			}
			else
			{
				csbResult.append("未知卡;原卡类型:未知卡");
			}
			break;
		case 2:
			csbResult.append("优惠卡");
			csbResult.append(";");
			csbResult.append("子卡类型:");
			if (nSubType == 0)
			{
				csbResult.append("普通卡");
				csbResult.append(";原卡类型:B卡");
			}
			else if (nSubType == 1)
			{
				csbResult.append("学生卡");
				csbResult.append(";原卡类型:C卡");
			}
			else 
			{
				csbResult.append("未知卡;原卡类型:未知卡");
			}
			break;
		case 3:
			csbResult.append("低保卡");
			csbResult.append(";");
			csbResult.append("子卡类型:");
			if (nSubType == 0)
			{
				csbResult.append("普通卡");
				csbResult.append(";原卡类型:D卡");
			}
			else if (nSubType == 1)
			{
				csbResult.append("学生卡");
				csbResult.append(";原卡类型:E卡");
			}
			else
			{
				csbResult.append("未知卡;原卡类型:未知卡");
			}
			break;
		case 4:
			csbResult.append("免费卡");
			csbResult.append(";");
			csbResult.append("子卡类型：");
			if (nSubType == 0)
			{
				csbResult.append("普通卡");
				csbResult.append(";原卡类型:未知卡");
			}
			else if (nSubType == 2)
			{
				csbResult.append("残疾卡");
				csbResult.append(";原卡类型:F卡");
			}
			else if (nSubType == 3)
			{
				csbResult.append("老人卡");
				csbResult.append(";原卡类型:H卡");
			}
			else if (nSubType == 4)
			{
				csbResult.append("军人卡");
				csbResult.append(";原卡类型:J卡");
			}
			else if (nSubType == 5)
			{
				csbResult.append("离休干部卡");
				csbResult.append(";原卡类型:未知卡");
			}
			else
			{
				csbResult.append("未知卡;原卡类型:未知卡");
			}
			break;
		case 5:
			csbResult.append("员工卡");
			csbResult.append(";");
			csbResult.append("子卡类型:");
			if (nSubType == 0)
			{
				csbResult.append("普通卡");
				csbResult.append(";原卡类型:G卡");
			}
			else if (nSubType == 5)
			{
				csbResult.append("司机卡");
				csbResult.append(";原卡类型:未知卡");
			}
			else if (nSubType == 6)
			{
				csbResult.append("临时卡");
				csbResult.append(";原卡类型:未知卡");
			}
			else
			{
				csbResult.append("未知卡;原卡类型:未知卡");
			}
			break;
		// Any main type outside 0 to 5 gives the unknown label in all three parts, whatever the
		// sub type.
		default:
			csbResult.append("未知卡");
			csbResult.append(";");
			csbResult.append("子卡类型:未知卡");
			csbResult.append(";原卡类型:未知卡");
			break;
		}
		return csbResult.toString();
	}
	
	/**
	 * Both trade methods pass through to EDEPApplet unchanged.
	 */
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

	private final byte[] HFTONG_FID = {(byte) 0x3F, (byte) 0x01};
	private final byte[] PIN_DATA = {0x12, 0x34};
	public void initCache()
	{
		// No AID is passed here, only the two-byte file ID, together with the PIN bytes, true and
		// a final byte of 0.
		super.initCache(null, HFTONG_FID, PIN_DATA, true,
				(byte) 0);
	}
}
