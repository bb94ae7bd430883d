/*
 * Builds a UnionPay mini-pay host with its own fixed terminal data, user id, versions, correction
 * flag, terminal model and two certificate serial ids, set after the parent constructor runs.
 * startTrade, tradeProcess and UserConfirm pass straight to the parent, and setUserID overwrites
 * the preset user id, so a later call always wins.
 */
package com.pelledex.minipaynfc.direction;

import com.pelledex.util.nfccardmanager.NFCCardManager;

public class UnionPayMiniPayProduce extends UnionPayMiniPay implements AppletHost
{    
	protected UnionPayMiniPayProduce(NFCCardManager cardInstanse) 
	{
		super(cardInstanse);
		
		m_szTerminalData = "00121038002201375500486";
		m_szUserId = "2513201";
		m_szTerminalVersion = "0.1.18.1";
		m_szPubkeyVersion = "01";
		m_szCorrectionFlag = "0";
		m_szTerminalModel = "E31";
		
		m_szPinCertSerialIdHex = "1019099761";
		m_szCACertSerialIdHex = "1000000019";
	}

	@Override
	public String startTrade(String szParames)
	{
		return super.startTrade(szParames);
	}

	@Override
	public String tradeProcess(String szDownData)
	{
		return super.tradeProcess(szDownData);
	}

	@Override
	public String UserConfirm()
	{
		return super.UserConfirm();
	}

	@Override
	public void setUserID(String userID)
	{
		m_szUserId = userID;
	}
}
