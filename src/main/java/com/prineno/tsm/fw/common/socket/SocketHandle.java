/*
 * Wraps a blocking java.net.Socket. Connect records the address and timeout and calls ReConnect,
 * which opens a fresh socket, caches its streams and sets the connected flag. Send and Recv use
 * those cached streams, and Close shuts them along with the socket. Before a successful connect
 * the streams are null, so Send returns false, Recv returns null and Close only logs. ConnectPool
 * orders handles by the flag read through IsConnected.
 */
package com.prineno.tsm.fw.common.socket;

import com.prineno.tsm.fw.common.log.LogUtil;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketHandle {
    protected Socket        m_Sock                  = null;             // Socket handle.
    /**
     * Becomes true only when ReConnect succeeds and false after a failed connect or Close;
     * failures in Send or Recv leave it unchanged.
     */
    protected boolean       m_bIsConn               = false;            // Connect flag.

    /**
     * Milliseconds, used both as the connect timeout and, after each Send, as the read timeout for
     * later Recv calls.
     */
    protected int           m_nTimeOut              = 30000;            // time-out.

    protected InputStream   m_In;                                       // in stream.
    protected OutputStream  m_Out;                                      // out stream.

    protected String        m_sIP;
    protected int           m_nPort;

    public int              m_nSerial;

    public SocketHandle(int nSerial_){
        m_nSerial = nSerial_;
    }

    public SocketHandle(){
        super();
    }


    /**
     * Keeps the current timeout, which is 30000 ms unless an earlier three-argument call set
     * another.
     */
    public boolean Connect(String sIP_, int nPort_){
        m_sIP   = sIP_;
        m_nPort = nPort_;

        return Connect(m_sIP, m_nPort, m_nTimeOut);
    }

    public boolean Connect(String sIP_, int nPort_, int nTimeOut){
        m_sIP   = sIP_;
        m_nPort = nPort_;
        m_nTimeOut = nTimeOut;

        return ReConnect();
    }

    public boolean ReConnect(){
        // Any earlier socket is closed first so the same handle can reconnect in place.
        if(null != m_Sock){
            try{
                m_Sock.close();
            }catch(Exception e){
                LogUtil.error("close exception . exception : " + e.getMessage(), "SocketHandle::ReConnect()");
            }
            m_Sock = null;
        }

        try{
            LogUtil.debug("start conntect . ", "SocketHandle::ReConnect()");
            m_Sock = new Socket();
            // With linger on for 2 seconds, close blocks up to that long while unsent data is
            // still being sent.
            m_Sock.setSoLinger(true, 2);
            LogUtil.info("ip :[" + m_sIP + "]port :["+ m_nPort + "]timeout :["+m_nTimeOut + "]", "SocketHandle::ReConnect()");
            m_Sock.connect(new InetSocketAddress(m_sIP, m_nPort),m_nTimeOut);
            m_In  = m_Sock.getInputStream();
            m_Out = m_Sock.getOutputStream();
            m_bIsConn = true;
            LogUtil.debug("socket connect is ok", "SocketHandle::ReConnect()");
        }catch(InterruptedIOException iioe){
            LogUtil.error("socket is timeout . exception : " + iioe.getMessage(), "SocketHandle::ReConnect()");
            m_bIsConn = false;
        }catch(Exception e){
            m_bIsConn = false;
            LogUtil.error("can not connect . exception : " + e.getMessage(), "SocketHandle::ReConnect()");
        }

        return m_bIsConn;
    }

    public boolean Send(byte[] szData){
        LogUtil.debug("start send . ", "SocketHandle::Send()");
        try{
            LogUtil.info("send length : " + szData.length, "SocketHandle::Send()");
            m_Out.write(szData);
            m_Out.flush();
            LogUtil.debug("send is ok  ", "SocketHandle::Send()");
            // The read timeout is set only after a write, so a Recv with no earlier Send uses the
            // socket default of no timeout and can block indefinitely.
            m_Sock.setSoTimeout(this.m_nTimeOut);

            return true;
        }catch(Exception e){
            LogUtil.debug("send is error, exception : " + e.getMessage(), "SocketHandle::Send()");
            return false;
        }
    }

    public byte[] Recv(int nRecvLen){
        LogUtil.debug("start Recv . ", "SocketHandle::Recv()");
        try{
            byte[] szOut = new byte[nRecvLen];
            // A single read may return fewer bytes than requested. Example: nRecvLen 1024 with 300
            // bytes available gives a 300-byte array.
            int nRet = m_In.read(szOut);
            LogUtil.info("recv length :" + nRet, "SocketHandle::Recv()");
            if(nRet > 0){
                LogUtil.info("recv is ok .", "SocketHandle::Recv()");
                byte[] szRet = new byte[nRet];
                System.arraycopy(szOut, 0, szRet, 0, nRet);
                return  szRet;
            }

            // Null covers end of stream (-1), a zero-byte read, a read timeout and a negative
            // nRecvLen, whose array allocation throws into the catch.
            LogUtil.info("recv is error .", "SocketHandle::Recv()");
        }catch(Exception e){
            LogUtil.error("recv error\ufffd\ufffd" + e.getMessage(), "SocketHandle::Recv()");
        }

        return null;
    }

    public void Close(){
        LogUtil.debug("start close . ", "SocketHandle::Close()");
        try{
            m_Out.close();
            m_In.close();
            m_Sock.close();
            m_bIsConn = false;
        }catch(Exception e){
            LogUtil.error("close exception . exception : " +e.getMessage(), "SocketHandle::Close()");
            m_bIsConn = false;
        }
    }

    protected boolean IsConnected(){
        return m_bIsConn;
    }
}
