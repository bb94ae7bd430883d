/*
 * Wraps a blocking TCP socket for either side of a connection. For a server, BindSocket opens a
 * listening socket and Accept returns a new tsocket around each accepted connection. For a client,
 * Connect stores the address and connects, and Reconnect reuses that address. Every Send and Recv
 * sets a 3-second read timeout and 256 KB buffers on the current socket and wraps its stream
 * again. Each failure is printed and turned into false, -1 or null rather than thrown.
 */
package com.prineno.hsm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * @description: TCP/IP协议封装
 */

public class tsocket {
	// socket Handle
	private ServerSocket m_Srv = null;
	private Socket m_Socket = null;
	// Receive Data Stream
	private DataInputStream m_InputStream = null;

	// Send Data Stream
	private DataOutputStream m_OutputStream = null;
	
	/**
	 * Both Connect overloads set these so that Reconnect can dial the same endpoint.
	 */
	private String m_sIp = null;
	private int m_nPort = 0;

	/**
	 * Opens the listening socket on nPort that Accept later waits on.
	 */
	public boolean BindSocket(String sIp, int nPort, int nPool) {
		try {
			m_Srv = new ServerSocket(nPort);
			m_Srv.setReceiveBufferSize(256 * 1024);// 256k
		} catch (IOException e) {
			String sLog = "Bind Error!";
			System.out.println(sLog);
			return false;
		}
		return true;
	}

	public boolean Connect(String sIp, int nPort) {
		try {
			m_sIp = sIp;
			m_nPort = nPort;
			m_Socket = new Socket();
			// Waits up to 30 seconds for the connection; a timeout surfaces as an IOException and
			// returns false.
			m_Socket.connect(new InetSocketAddress(sIp, nPort), 1000 * 30);
		} catch (IOException e) {
			System.out.println("Connect Error! error :" + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean Connect(String sIp, int nPort, int nTimeout) {
		try {
			m_sIp = sIp;
			m_nPort = nPort;
			m_Socket = new Socket();
			m_Socket.connect(new InetSocketAddress(sIp, nPort), nTimeout);
		} catch (IOException e) {
			System.out.println("Connect Error! error :" + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Needs an earlier Connect to have stored m_sIp and m_nPort. Closes the current socket first,
	 * then makes up to three attempts of up to 30 seconds each and returns on the first success.
	 */
	public boolean Reconnect() {
		boolean bConnected = false;
		if (m_Socket != null) {
			Close();
		}
		for (int nTryConnectTime = 0; nTryConnectTime < 3; nTryConnectTime++) {
			bConnected = Connect(m_sIp, m_nPort);
			if (bConnected == true) {
				return true;
			}
		}

		String sLog = "Reconnect Error!";
		System.out.println(sLog);
		return false;
	}

	/**
	 * Throws NullPointerException if no socket was ever connected or accepted, which is why
	 * Reconnect checks for null first.
	 */
	public boolean Close() {
		try {
			m_Socket.close();
		} catch (IOException e) {
			String sLog = "close Error!";
			System.out.println(sLog);
			return false;
		}

		return true;
	}

	/**
	 * Requires a successful BindSocket. Blocks until a client connects and returns a new tsocket
	 * that owns that connection, or null on failure. The listening socket stays open for further
	 * calls.
	 */
	public tsocket Accept() {
		tsocket Sock = new tsocket();
		try {
			Sock.m_Socket = m_Srv.accept();
			Sock.m_Socket.setSendBufferSize(256 * 1024);
			Sock.m_Socket.setReceiveBufferSize(256 * 1024);
		} catch (IOException e) {
			String sLog = "Accept Error!";
			System.out.println(sLog);
			return null;
		}

		return Sock;
	}

	public int Send(String sSendData) {
		try {
			// The socket timeout governs reads only, so it does not cut off a stalled write.
			m_Socket.setSoTimeout(1000 * 3);// set socket timeout
			m_Socket.setSendBufferSize(256 * 1024);
			m_Socket.setReceiveBufferSize(256 * 1024);
			m_OutputStream = new DataOutputStream(m_Socket.getOutputStream());
			// Encodes the string with the platform default charset before sending.
			m_OutputStream.write(sSendData.getBytes());
			m_OutputStream.flush();
			return 0;
		} catch (IOException e) {
			String sLog = "CSend Error!";
			System.out.println(sLog);
			return -1;
		}
	}

	/**
	 * Does a single read of at most nLen bytes, so it can return fewer, and appends them to
	 * sRecvData. Returns -1 on error, timeout or end of stream.
	 */
	public int Recv(StringBuilder sRecvData, long nLen) {
		int nRecvLen = -1;
		byte[] bRecvData = new byte[(int) nLen];

		try {
			m_Socket.setSoTimeout(1000 * 3);// set socket timeout
			m_Socket.setSendBufferSize(256 * 1024);
			m_Socket.setReceiveBufferSize(256 * 1024);
			m_InputStream = new DataInputStream(m_Socket.getInputStream());
			// A read that times out throws SocketTimeoutException, which lands in the catch and
			// returns -1.
			nRecvLen = m_InputStream.read(bRecvData, 0, (int) nLen);
			if (nRecvLen > 0)
				sRecvData.append(new String(bRecvData, 0, nRecvLen));

		} catch (IOException e) {
			String sLog = "CRecv Error!";
			System.out.println(sLog);
			return -1;
		}

		return nRecvLen;
	}

	public int Send(byte[] szSendData) {
		try {
			m_Socket.setSoTimeout(1000 * 3);// set socket timeout
			m_Socket.setSendBufferSize(256 * 1024);
			m_Socket.setReceiveBufferSize(256 * 1024);
			m_OutputStream = new DataOutputStream(m_Socket.getOutputStream());
			m_OutputStream.write(szSendData);
			m_OutputStream.flush();
			return 0;
		} catch (IOException e) {
			System.out.println("Send Error! error :" + e.getMessage());
			return -1;
		}
	}

	public byte[] Recv() {
		// Reads once into a 2048-byte buffer, so a longer reply arrives split over several calls,
		// and one call may also return only part of a reply.
		byte[] bRecvData = new byte[1024*2];
		byte[] bs;
		int nRecvLen = -1;

		try {
			m_Socket.setSoTimeout(1000 * 3);// set socket timeout
			m_Socket.setSendBufferSize(256 * 1024);
			m_Socket.setReceiveBufferSize(256 * 1024);
			m_InputStream = new DataInputStream(m_Socket.getInputStream());
			nRecvLen = m_InputStream.read(bRecvData);
			// -1 means the peer closed the stream; timeouts and other I/O errors also yield null
			// through the catch.
			if (nRecvLen < 0) {
				return null;
			}
			
			// Trims the result to exactly the bytes read; for example, a 37-byte reply gives a
			// 37-byte array.
			bs = new byte[nRecvLen];
			System.arraycopy(bRecvData,0, bs, 0, nRecvLen);
			
		} catch (IOException e) {
			System.out.println("Rcv Error! error :" + e.getMessage());
			return null;
		}
		return bs;
	}
	
	/**
	 * Works like Recv() but with an nLen-byte buffer; nLen 0 makes the read return 0 and yields an
	 * empty array.
	 */
	public byte[] Recv(int nLen) {
		byte[] bRecvData = new byte[nLen];
		byte[] bs;
		int nRecvLen = -1;

		try {
			m_Socket.setSoTimeout(1000 * 3);// set socket timeout
			m_Socket.setSendBufferSize(256 * 1024);
			m_Socket.setReceiveBufferSize(256 * 1024);
			m_InputStream = new DataInputStream(m_Socket.getInputStream());
			nRecvLen = m_InputStream.read(bRecvData);
			if (nRecvLen < 0) {
				return null;
			}
			bs = new byte[nRecvLen];
			System.arraycopy(bRecvData,0, bs, 0, nRecvLen);		
		} catch (IOException e) {
			System.out.println("Rcv Error! error :" + e.getMessage());
			return null;
		}
		return bs;
	}
}
