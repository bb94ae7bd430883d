/*
 * Builds a UnionPay mini-pay host that presets fixed terminal data, user id, terminal version,
 * public-key version, correction flag, terminal model and two certificate serial ids in its
 * constructor. It must set these after the parent constructor runs. The three trade methods pass
 * straight to the parent, and setUserID replaces the preset user id.
 */
package com.pelledex.minipaynfc.direction;

import com.pelledex.util.nfccardmanager.NFCCardManager;

public class UnionPayMiniPayPM extends UnionPayMiniPay implements AppletHost
{
	protected UnionPayMiniPayPM(NFCCardManager cardInstanse) 
	{
		super(cardInstanse);
		
		m_szTerminalData =  "00121038008201412180009";
		m_szUserId = "50000164";
		m_szTerminalVersion = "1.2.3.8";
		m_szPubkeyVersion = "00";
		m_szCorrectionFlag = "0";
		m_szTerminalModel = "LKE66";
		
		m_szPinCertSerialIdHex = "1000845133";
		m_szCACertSerialIdHex = "1000000011";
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
