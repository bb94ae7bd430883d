/*
 * Builds a UnionPay mini-pay host that presets its own terminal data, user id, versions,
 * correction flag, terminal model and two certificate serial ids right after the parent
 * constructor. All three trade methods delegate unchanged to the parent. setUserID overwrites the
 * preset user id. Unlike its two siblings, its constructor is public.
 */
package com.pelledex.minipaynfc.direction;

import com.pelledex.util.nfccardmanager.NFCCardManager;

public class UnionPayMiniPayUat extends UnionPayMiniPay implements AppletHost
{    
	public UnionPayMiniPayUat(NFCCardManager nfcCardManager)
	{
		super(nfcCardManager);
		
		m_szTerminalData = "010410000081402HBTst203";
		m_szUserId = "80001499";
		m_szTerminalVersion = "1.2.3.8";
		m_szPubkeyVersion = "00";
		m_szCorrectionFlag = "0";
		m_szTerminalModel = "LKE66";
		
		m_szPinCertSerialIdHex = "5AA1E1D714C9EC2491258BF5221BA322";
		m_szCACertSerialIdHex = "01";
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
