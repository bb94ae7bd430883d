/*
 * Builds an HSM command in a fixed 2048-byte buffer. Callers append fields with SetString, SetLen
 * and SetBinary, each writing at m_nCurLen and advancing it. They then call GetBinBuffer or
 * GetHexBuffer, which first write the body length into the first two bytes. CmdClear resets the
 * buffer so one object can build another command.
 */
package com.prineno.tsm.fw.common.module.impl;

import com.prineno.tsm.fw.common.log.LogUtil;
import com.prineno.tsm.fw.common.util.TransUtil;

public class HsmCmdModule {
	protected byte[]		m_cBuffer;
	protected short			m_nCurLen;
	
	public HsmCmdModule()
	{
		m_cBuffer = new byte[2048];
		// Offset starts at 2 because bytes 0 and 1 are kept for the length header. Appending past
		// 2048 bytes makes arraycopy throw.
		m_nCurLen = 2;
	}
	
	public void print(String sData)
	{
		LogUtil.debug(sData, "HsmCmd::print()");
		return;
	}
	
	public void print(Integer nData)
	{
		
	}
	
	public void CmdClear()
	{
		m_cBuffer = new byte[2048];
		m_nCurLen = 2;
	}
	
	public void SetString(String sStr)
	{
		byte[] cTemp = sStr.getBytes();
		System.arraycopy(cTemp, 0, m_cBuffer, m_nCurLen, sStr.length());
		m_nCurLen += sStr.length();
		return;
	}

	/**
	 * Writes nLen as ASCII text: nType 0 gives two characters and any other value four, while
	 * nForm 0 gives decimal and any other value uppercase hex. For example, nLen 26, nType 0,
	 * nForm 1 appends "1A".
	 */
	public void SetLen(Integer nLen, Integer nType, Integer nForm)
	{
		String sTemp = null;
		if (nType == 0)
		{
			if (nForm == 0)
			{
				sTemp = String.format("%02d", nLen);
			}
			else
			{
				sTemp = String.format("%02X", nLen);
			}
		}
		else
		{
			if (nForm == 0)
			{
				sTemp = String.format("%04d", nLen);
			}
			else
			{
				sTemp = String.format("%04X", nLen);
			}
		}
		byte[] cTemp = sTemp.getBytes();
		System.arraycopy(cTemp, 0, m_cBuffer, m_nCurLen, sTemp.length());
		m_nCurLen += sTemp.length();
		return;
	}

	public void SetBinary(String sSrt)
	{
		byte[] cTemp = TransUtil.HexString2Bytes(sSrt);
		System.arraycopy(cTemp, 0, m_cBuffer, m_nCurLen, cTemp.length);
		m_nCurLen += cTemp.length;
		return;
	}

	public byte[] GetBinBuffer()
	{	
		byte[] cTemp = new byte[2];
		// The header is the body length, high byte first: after 10 appended bytes m_nCurLen is 12,
		// giving 0x00 0x0A.
		short nTempLen = (short)(m_nCurLen - 2);
		cTemp[0] = (byte)(nTempLen&0x00ff);
		cTemp[1] = (byte)(nTempLen>>8);
		byte cTempLen = cTemp[0];
		cTemp[0] = cTemp[1];
		cTemp[1] = cTempLen;
		System.arraycopy(cTemp, 0, m_cBuffer, 0, cTemp.length);
		return m_cBuffer;
	}
	
	public String GetHexBuffer()
	{
		byte[] cTemp = new byte[2];
		short nTempLen = (short)(m_nCurLen - 2);
		cTemp[0] = (byte)(nTempLen&0x00ff);
		cTemp[1] = (byte)(nTempLen>>8);
		byte cTempLen = cTemp[0];
		cTemp[0] = cTemp[1];
		cTemp[1] = cTempLen;
		// Unlike GetBinBuffer, only the header plus body is copied out and hex-encoded.
		byte[] szTemp = new byte[m_nCurLen];
		System.arraycopy(cTemp, 0, m_cBuffer, 0, cTemp.length);
		System.arraycopy(m_cBuffer, 0, szTemp, 0, m_nCurLen);
		String sTempCmd = TransUtil.Bytes2HexString(szTemp);
		return sTempCmd;
	}
}
