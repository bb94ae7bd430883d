/*
 * Wraps a PC/SC reader through one shared instance that keeps a context and a card handle between
 * calls. The calls must come in order: getReaders creates the context, Connect reuses it to open
 * the card, cardTransmit sends hex APDUs, and disconnectCard releases both.
 */
package com.prineno.tsm.fw.common.script;

import com.linuxnet.jpcsc.Card;
import com.linuxnet.jpcsc.Context;
import com.linuxnet.jpcsc.PCSC;

public class CardSession
{

	private static CardSession m_Instance = null;
	private Context m_CardContext;
	private Card m_CardManager;

	public static CardSession GetInstance()
	{
		if (null == m_Instance)
		{
			m_Instance = new CardSession();
		}
		return m_Instance;
	}

	public static void FreeInstance()
	{
		if (null != m_Instance)
		{
			m_Instance = null;
		}
	}
	
	public String[] getReaders()
	{
		// Creates the context that Connect later reuses. Connect fails with -1 unless this has run
		// first.
		m_CardContext = new Context();
		m_CardContext.EstablishContext(PCSC.SCOPE_SYSTEM, null, null);
		String[] readers = m_CardContext.ListReaders();
		m_CardContext.ReleaseContext();	
		return readers;
	}


	public String cardTransmit(String sCmd)
	{
		// Returns an empty string until Connect has succeeded.
		if (null == m_CardManager)
		{
			return "";
		}

		byte[] cmd = StrUtil.hexString2Bytes(sCmd);
		byte[] response = m_CardManager.Transmit(cmd, 0, cmd.length);
		String s = StrUtil.bytes2HexString(response);

		return s;
	}

	public void disconnectCard()
	{
		try
		{
			m_CardManager.Disconnect(PCSC.LEAVE_CARD);
			m_CardContext.ReleaseContext();
		}
		catch (Exception ex)
		{

		}
	}

	public int Connect(String sReader)
	{
		int nResult = -1;
		try
		{
			m_CardContext.EstablishContext(PCSC.SCOPE_SYSTEM, null, null);
			// Exclusive sharing keeps other applications off the card while the session holds it;
			// T0 and T1 are both offered.
			m_CardManager = m_CardContext.Connect(sReader, PCSC.SHARE_EXCLUSIVE, 
				PCSC.PROTOCOL_T0 | PCSC.PROTOCOL_T1);
			nResult = 0;
		}
		catch (Exception ex)
		{
			nResult = -1;
		}
		return nResult;
	}
}
