/*
 * Sends a hex-encoded command to an HSM over a pooled socket and returns the reply data as a hex
 * string. Both methods take a pool from the HsmManager singleton by group and type, borrow a
 * SocketHandle, send, and read a reply whose first two bytes give the payload length. A failed
 * send or receive triggers a reconnect and retry. Payload positions 2-3 must hold "00" for
 * success, after which a prefix sized by the length-format argument is dropped. Every return after
 * a socket is borrowed hands it back with PutConnect.
 */
package com.prineno.tsm.fw.common.module.impl;

import com.prineno.tsm.fw.common.hsm.HsmManager;
import com.prineno.tsm.fw.common.log.LogUtil;
import com.prineno.tsm.fw.common.socket.ConnectPool;
import com.prineno.tsm.fw.common.socket.SocketHandle;
import com.prineno.tsm.fw.common.util.TransUtil;

public class HsmModuleImpl
{
	// String : hex cmd
	// group : hsm pool group
	// nType : hsm type
	// nHexLen : if hsm result is hex,include the len format. 0 : no len, 1 : one byte len , 2 : two byte len
	public String InvokeHsmHex(String cData,Integer nHsmGroup,Integer nType,Integer nHexLen)
	{
		byte[] szRecv;
		byte[] szLen = new byte[2];
		short nRecvLen;
		byte[] szData;
		String sResult = "";
		LogUtil.debug("start  InvokeHsmHex.", "HsmInterface::InvokeHsmHex()");
		LogUtil.info("group : " + nHsmGroup,"HsmInterface::InvokeHsmHex()");
		LogUtil.info("hsm type : " + nType, "HsmInterface::InvokeHsmHex()");
		
		// A missing manager or pool yields null, while later failures yield an empty string, so
		// callers can tell setup errors from HSM errors.
		HsmManager pPool = HsmManager.GetInstance();
		if (pPool == null)
		{
			LogUtil.error("get HsmManager instance is null .", "HsmInterface::InvokeHsmHex()");
			return null;
		}
		
		ConnectPool pool = pPool.GetConnect(nHsmGroup, nType);
		if (pool == null)
		{
			LogUtil.error("get ConnectPool is null . group : "+nHsmGroup+" hsm type : "+nType, "HsmInterface::InvokeHsmHex()");
			return null;
		}
		
		SocketHandle sock = pool.GetConnect();
		if (sock != null)
		{
			
			byte[] cHsmSdCmd = TransUtil.HexString2Bytes(cData);
			String sHsmRvCmd = null;

			// Attempts are counted only on failure: six failed tries take nTry from 0 to 6, the
			// loop condition then fails, and the nTry > 5 check below returns empty.
			Integer nTry = 0;
			do
			{
				if (!sock.Send(cHsmSdCmd))
				{
					sock.ReConnect();
					nTry++;
					// In a do-while, continue jumps to the loop condition, so each retry still
					// respects the nTry limit.
					continue;
				}
				szRecv = sock.Recv(2048);
				if (szRecv == null)
				{
					sock.ReConnect();
					nTry++;
					continue;
				}
				
				// The first two bytes are the payload length, converted by TransUtil.bytesToShort;
				// the payload copied out starts at byte 2.
				System.arraycopy(szRecv, 0, szLen, 0, 2);
				nRecvLen = TransUtil.bytesToShort(szLen);
				LogUtil.info("recv len : " + nRecvLen, "HsmInterface::InvokeHsmHex()");
				szData = new byte[nRecvLen];
				System.arraycopy(szRecv, 2, szData, 0, nRecvLen);
				
				try
				{
					// ISO-8859-1 maps each byte to one char, so the string indexes below equal
					// byte offsets in the payload.
					sHsmRvCmd = new String(szData,"ISO-8859-1");
				}
				catch (Exception e)
				{
					pool.PutConnect(sock);
					LogUtil.error("recv hsm result -> string is error . exception : " + e.getMessage(),"HsmInterface::InvokeHsmHex()");
					return "";
				}

				LogUtil.info("recv content : " + sHsmRvCmd, "HsmInterface::InvokeHsmHex()");
				
			} while ((nTry <= 5)&&(sHsmRvCmd == null));
				
			if (nTry > 5)
			{
				pool.PutConnect(sock);
				LogUtil.error("Recv hsm data is error . group : "+nHsmGroup+" type : "+nType,"HsmInterface::InvokeHsmHex()");
				return "";
			}

			// Fewer than four characters cannot hold the two-character code checked next.
			if (sHsmRvCmd.length() < 4)
			{
				pool.PutConnect(sock);
				LogUtil.error("Recv hsm data is error . group : "+nHsmGroup+" type : "+nType+" cmd : "+sHsmRvCmd,"HsmInterface::InvokeHsmHex()");
				return "";
			}

			if (sHsmRvCmd.substring(2, 4).equals("00"))
			{
				// nHexLen picks how many leading characters to drop: 4, 6 or 8. For example,
				// payload "AB000412345678" with nHexLen 1 returns substring(6), "12345678".
				switch (nHexLen)
				{
				case 0:
					pool.PutConnect(sock);
					return sHsmRvCmd.substring(4, sHsmRvCmd.length());
				case 1:
					pool.PutConnect(sock);
					return sHsmRvCmd.substring(6, sHsmRvCmd.length());
				case 2:
					pool.PutConnect(sock);
					return sHsmRvCmd.substring(8, sHsmRvCmd.length());
				default:
					LogUtil.warn("can not find len format.  type : " + nHexLen,"HsmInterface::InvokeHsmHex()");
					pool.PutConnect(sock);
					return "";
				}
			}
			else
			{
				pool.PutConnect(sock);
				LogUtil.warn("call hsm is error . result : "+sHsmRvCmd,"HsmInterface::InvokeHsmHex()");
				return "";
			}

		}
		else
		{
			LogUtil.error("GetSocket is null. group : "+nHsmGroup+" type : "+nType,"HsmInterface::InvokeHsmHex()");
		}

		// Reached only when no socket was available; sResult is still empty.
		return sResult;
	}
		
	// String : hex cmd
	// group : hsm pool group
	// nType : hsm type
	// nBinLen : if hsm result is bin,include the len format. 0 : no len, 1 : one byte len , 2 : two byte len
	public String InvokeHsmBin(String cData,Integer nHsmGroup,Integer nType,Integer nBinLen)
	{
		byte[] szLen = new byte[2];
		short nRecvLen;
		byte[] szData = null;

		LogUtil.debug("start  InvokeHsmHex.", "HsmInterface::InvokeHsmBin()");
		LogUtil.info("group : " + nHsmGroup, "HsmInterface::InvokeHsmBin()");
		LogUtil.info("hsm type : " + nType, "HsmInterface::InvokeHsmBin()");
		
		HsmManager pPool = HsmManager.GetInstance();
		if (pPool == null)
		{
			LogUtil.error("get HsmManager instance is null .", "HsmInterface::InvokeHsmBin()");
			return null;
		}

		ConnectPool pool = pPool.GetConnect(nHsmGroup, nType);
		if (pool == null)
		{
			LogUtil.error("get ConnectPool is null . group : " + nHsmGroup+ " hsm type : " + nType, "HsmInterface::InvokeHsmBin()");
			return null;
		}

		SocketHandle sock = pool.GetConnect();
		if (sock != null)
		{
			byte[] cHsmSdCmd = TransUtil.HexString2Bytes(cData);
			byte[] sHsmRvCmd = null;
			Integer nTry = 0;
			do
			{
				if (!sock.Send(cHsmSdCmd))
				{
					sock.ReConnect();
					nTry++;
					continue;
				}

				sHsmRvCmd = sock.Recv(2048);
				if (sHsmRvCmd == null)
				{
					sock.ReConnect();
					nTry++;
					continue;
				}
				
				// The header is parsed as in InvokeHsmHex, but szData keeps the raw payload bytes.
				System.arraycopy(sHsmRvCmd, 0, szLen, 0, 2);
				nRecvLen = TransUtil.bytesToShort(szLen);
				LogUtil.info("recv len : " + nRecvLen, "HsmInterface::InvokeHsmBin()");
				szData = new byte[nRecvLen];
				System.arraycopy(sHsmRvCmd, 2, szData, 0, nRecvLen);
				
			} while ((nTry <= 5) && (sHsmRvCmd == null));

			if (nTry > 5)
			{
				pool.PutConnect(sock);
				LogUtil.error("Recv hsm data is error . group : " + nHsmGroup + " type : " + nType,"HsmInterface::InvokeHsmBin()");
				return "";
			}

			// Bytes 2-3 of the payload (the error code) must be "00", as in InvokeHsmHex.
			if ((szData[2] == '0')&&(szData[3] == '0'))
			{
				// nBinLen drops 4, 6 or 8 leading bytes and hex-encodes the rest. A 10-byte
				// payload with nBinLen 0 returns bytes 4-9 as 12 hex characters.
				switch (nBinLen)
				{
				case 0:
					pool.PutConnect(sock);
					byte[] szRes = new byte[szData.length - 4];
					System.arraycopy(szData, 4, szRes, 0, szData.length-4);
					return TransUtil.Bytes2HexString(szRes);
				
				case 1:
					pool.PutConnect(sock);
					byte[] szRes1 = new byte[szData.length - 6];
					System.arraycopy(szData, 6, szRes1, 0, szData.length-6);
					return TransUtil.Bytes2HexString(szRes1);
					
				case 2:
					pool.PutConnect(sock);
					byte[] szRes2 = new byte[szData.length - 8];
					System.arraycopy(szData, 8, szRes2, 0, szData.length-8);
					return TransUtil.Bytes2HexString(szRes2);
				default:
					LogUtil.warn("can not find len format.  type : " + nBinLen,"HsmInterface::InvokeHsmBin()");
					pool.PutConnect(sock);
					return "";
				}
			}
			else
			{
				// The raw payload is turned into text with the platform default charset only for
				// the log line.
				String sError = new String(szData);
				LogUtil.warn("call hsm is error . result : " + sError,"HsmInterface::InvokeHsmBin()");
				pool.PutConnect(sock);
				return "";
			}

		}
		else
		{
			LogUtil.error("GetSocket is null. group : "+nHsmGroup+" type : "+nType,"HsmInterface::InvokeHsmBin()");
		}
		
		return "";
	}
}
