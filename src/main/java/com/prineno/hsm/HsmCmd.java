/*
 * Builds a hardware security module command frame in a 2048-byte buffer. Bytes 0-1 are reserved
 * for the length, and SetString, SetLen and SetBinary append fields from offset 2 in call order,
 * advancing m_nCurLen. GetBinBuffer or GetHexBuffer then writes the payload length big-endian into
 * the first two bytes and returns the frame. CmdClear resets the buffer for the next command.
 */
package com.prineno.hsm;

import com.prineno.common.TransUtil;

/**
 * @description: 加密机命令协议打包
 */

public class HsmCmd {
	protected byte[] m_cBuffer = new byte[2048];
	/**
	 * Appending past 2048 bytes makes System.arraycopy throw IndexOutOfBoundsException, so the
	 * whole frame must fit in the buffer.
	 */
	protected short m_nCurLen = 2;// 对应内部处理累加数据长度，前2字节为固定的2个数据长度字节，之后是控制命令字节。


	public void CmdClear() {
		this.m_cBuffer = new byte[2048];
		this.m_nCurLen = 2;
	}

	public void SetString(String sStr) {
		byte[] cTemp = sStr.getBytes();// 将字符串转化为一个新的字节序列
		System.arraycopy(cTemp, 0, m_cBuffer, m_nCurLen, sStr.length());// 字节数组复制函数.
		m_nCurLen += sStr.length();
		System.out.println("SetString HsmCmd:" + m_cBuffer + " -- HsmCmd::SetString()");
	}

	/**
	 * nType 0 gives a width of two characters and any other value four; nForm 0 gives decimal,
	 * otherwise upper-case hex. For nLen 12: (0,0) writes "12", (0,1) "0C", (1,0) "0012", (1,1)
	 * "000C". Widths are minimums, so 300 with nType 0 writes "300".
	 */
	public void SetLen(Integer nLen, Integer nType, Integer nForm) {
		String sTemp = "";
		if (nType == 0) {
			if (nForm == 0) // 格式0为数字十进制
				sTemp = String.format("%02d", nLen);
			else
				// 格式1为十六进制
				sTemp = String.format("%02X", nLen);
		} else {
			if (nForm == 0) {
				sTemp = String.format("%04d", nLen);
			} else {
				sTemp = String.format("%04X", nLen);
			}
		}
		byte[] cTemp = sTemp.getBytes();// 将字符串转化为一个新的字节序列
		System.arraycopy(cTemp, 0, m_cBuffer, m_nCurLen, sTemp.length());// 字节数组复制函数.
		m_nCurLen += sTemp.length();
	}

	public void SetBinary(String sSrt) {
		byte[] cTemp;
		cTemp = TransUtil.HexString2Bytes(sSrt);
		// Appends whatever bytes TransUtil.HexString2Bytes returns for the string and advances the
		// offset by their count.
		System.arraycopy(cTemp, 0, m_cBuffer, m_nCurLen, cTemp.length);// 字节数组复制函数.
		m_nCurLen += cTemp.length;
	}

	public byte[] GetBinBuffer() {
		byte[] cTemp = new byte[2];
		short nTempLen = (short) (m_nCurLen - 2);// 去掉2个字节的长度字节数据长度
		System.out.println("CmdLen:" + nTempLen + " -- HsmCmd::GetHexBuffer");
		byte nTempCmdLenByte = (byte) nTempLen;
		System.out.println("CmdLenByte:" + nTempCmdLenByte + " -- HsmCmd::GetHexBuffer");

		// The low byte goes to cTemp[0] and the high byte to cTemp[1]; the swap below makes the
		// prefix big-endian. For m_nCurLen 302 the payload is 300 = 0x012C, stored as 0x01, 0x2C.
		cTemp[0] = (byte) (nTempLen & 0xFF); // 不加0xff,默认是Int类型,8位权重为256,
		cTemp[1] = (byte) (nTempLen >> 8); // 可以outln观察一下.java中int强制转换为byte会去掉最高位
		System.out.println("CmdLen:" + cTemp + " -- HsmCmd::GetHexBuffer");
		byte bTemp = cTemp[0];
		cTemp[0] = cTemp[1];
		cTemp[1] = bTemp;
		System.arraycopy(cTemp, 0, m_cBuffer, 0, cTemp.length);// 字节数组复制函数.
		System.out.println("Cmd:" + m_cBuffer + " -- HsmCmd::GetHexBuffer");
		// Returns the whole 2048-byte buffer with its trailing zeros; only the first m_nCurLen
		// bytes hold the frame.
		return m_cBuffer;
	}
	
	public String GetHexBuffer() {
		byte[] cTemp = new byte[2];
		short nTempLen = (short) (m_nCurLen - 2);// 去掉2个字节的长度字节数据长度
		System.out.println("CmdLen:" + nTempLen + " -- HsmCmd::GetHexBuffer");
		byte nTempCmdLenByte = (byte) nTempLen;
		System.out.println("CmdLenByte:" + nTempCmdLenByte + " -- HsmCmd::GetHexBuffer");

		cTemp[0] = (byte) (nTempLen & 0xFF); // 不加0xff,默认是Int类型,8位权重为256,
		cTemp[1] = (byte) (nTempLen >> 8); // 可以outln观察一下.java中int强制转换为byte会去掉最高位
		System.out.println("CmdLen:" + cTemp + " -- HsmCmd::GetHexBuffer");
		byte bTemp = cTemp[0];
		cTemp[0] = cTemp[1];
		cTemp[1] = bTemp;
		
		// Unlike GetBinBuffer, this copies only the m_nCurLen bytes in use, prefix included,
		// before they are hex-encoded.
		byte []szTemp = new byte[m_nCurLen];
		System.arraycopy(cTemp, 0, m_cBuffer, 0, cTemp.length);// 字节数组复制函数.
		System.arraycopy(m_cBuffer, 0, szTemp, 0, m_nCurLen);// 字节数组复制函数.
		
		String sTempCmd = TransUtil.Bytes2HexString(szTemp);

		System.out.println("Cmd:" + m_cBuffer + " -- HsmCmd::GetHexBuffer");
		return sTempCmd;
	}
}
