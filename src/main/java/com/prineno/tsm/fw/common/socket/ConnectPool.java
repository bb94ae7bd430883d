/*
 * Keeps a pool of SocketHandle connections to one host and port in a priority queue. InitPool must
 * run first: it records the address and growth limits, creates the queue and opens the initial
 * connections. Callers borrow a handle with GetConnect, which opens more connections in steps when
 * the queue is empty until the maximum is reached, and give it back with PutConnect. The
 * comparator puts handles whose connected flag is set ahead of those without it, and ClosePool
 * drains and closes whatever is queued.
 */
package com.prineno.tsm.fw.common.socket;

import com.prineno.tsm.fw.common.log.LogUtil;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class ConnectPool {
    /**
     * Created lazily by GetInstance on its first call; FreeInstance closes its queue and clears
     * it, so the next GetInstance builds a fresh pool that still needs InitPool.
     */
    protected static ConnectPool        m_Inst              = null;

    /**
     * Counts every connection this pool has opened, both in InitPool and in GetConnect growth, and
     * GetConnect compares it with m_nMaxNumber to decide how many more to open; closing or losing
     * a handle does not lower it.
     */
    protected int                       m_nInitNumber       = 0;
    protected int                       m_nIncNumber        = 0;
    protected int                       m_nMaxNumber        = 0;

    /**
     * A PriorityBlockingQueue is unbounded whatever capacity it is given, so put never blocks; it
     * stays null until InitPool runs.
     */
    protected PriorityBlockingQueue     m_Queue             = null;
    private ClientPCollator             m_Collator          = null;

    public String                       m_sIp               = "";
    public int                          m_nPort             = 0;
    public int                          m_nType             = 0;
    public int                          m_nGroup            = 0;

    public static ConnectPool GetInstance(){
        LogUtil.debug("start GetInstance", "ConnectPool::GetInstance()");
        if(null == m_Inst){
            m_Inst = new ConnectPool();
        }

        return m_Inst;
    }

    public static void FreeInstance(){
        LogUtil.debug("start FreeInstance", "ConnectPool::FreeInstance()");
        if(null != m_Inst){
            m_Inst.ClosePool();
            m_Inst = null;
        }
        
        return;
    }

    /**
     * Drains and closes this pool's queue.
     */
    public void ClosePool(){
        // Only handles sitting in the queue are closed; handles borrowed through GetConnect and
        // not yet returned stay open.
        SocketHandle socket = null;
        while(true){
            // poll returns null at once on an empty queue instead of waiting, which is what ends
            // the loop.
            socket = (SocketHandle)m_Queue.poll();
            if(null == socket){
                break;
            }
            socket.Close();
            socket = null;
        }
        LogUtil.debug("ClosePool is completed . ", "ConnectPool::ClosePool()");

        return;
    }

    /*
     * initnum：初始化连接数
     * incnum：一次增长的连接数
     * maxnum：最大的连接数
     * */
    public boolean InitPool(String sIp, int nPort, int nInitNum, int nIncNum, int nMaxNum){
        SocketHandle sock   = null;
        int nIdx            = 0;
        int nErr            = 0;

        LogUtil.debug("start  InitPool. ", "ConnectPool::InitPool()");
        LogUtil.info("ip : "     + sIp,     "ConnectPool::InitPool()");
        LogUtil.info("port : "   + nPort,   "ConnectPool::InitPool()");
        LogUtil.info("initnum : "+ nInitNum,"ConnectPool::InitPool()");
        LogUtil.info("incnum "   + nIncNum, "ConnectPool::InitPool()");
        LogUtil.info("maxnum "   + nMaxNum, "ConnectPool::InitPool()");

        m_nIncNumber  = nIncNum;
        m_nMaxNumber = nMaxNum;
        m_sIp         = sIp;
        m_nPort       = nPort;

        try{
            m_Collator = new ClientPCollator();
            // The capacity is only an initial sizing hint; the collator decides which handle take
            // and poll return first.
            m_Queue = new PriorityBlockingQueue(nMaxNum + 1, m_Collator);
            nErr = 0;
            nIdx = 0;
            while(nIdx < nInitNum){
                // nErr is never reset after a success, so five failed connects in total, not in a
                // row, abort initialisation, and handles already queued stay there. Example: init
                // 10 with failures on attempts 2, 4, 6, 8 and 9 returns false with four handles
                // queued.
                if(5 == nErr){
                    LogUtil.error("try 5 times connect hsm is error . ip :"+ m_sIp +" port : "+ m_nPort, "ConnectPool::InitPool()");
                    return false;
                }

                sock = Connect();
                if(null != sock){
                    ++nIdx;
                    m_Queue.put(sock);
                    ++m_nInitNumber;
                }else{
                    ++nErr;
                    LogUtil.error("connect hsm is error . ip :"+ m_sIp +" port : "+ m_nPort, "ConnectPool::InitPool()");
                }
            }
        }catch(Exception e){
            LogUtil.error("ConnectPool initialize error:" + e.getMessage(), "ConnectPool::InitPool()");
            return false;
        } 
        
        LogUtil.debug("InitPool is completed . ", "ConnectPool::InitPool()");

        return true;
    }

    protected SocketHandle Connect(){
        boolean flag = false;
        SocketHandle sock = null;
        LogUtil.debug("start  connect. ", "ConnectPool::Connect()");

        LogUtil.info("ip : " + m_sIp, "ConnectPool::Connect()");
        LogUtil.info("port : " + m_nPort, "ConnectPool::Connect()");

        sock = new SocketHandle();
        // The connect timeout here is fixed at 60000 ms rather than SocketHandle's default of
        // 30000 ms.
        flag = sock.Connect(m_sIp, m_nPort,60000);
        
        if(!flag){
            LogUtil.debug("connect is error.  ip : " + m_sIp +" port : "+ m_nPort, "ConnectPool::Connect()");
            // A failed attempt yields null, which InitPool and GetConnect each count as one error.
            sock = null;
        } else {
            LogUtil.debug("connect is completed . ", "ConnectPool::Connect()");
        }

        return sock;
    }

    /**
     * Being synchronized, only one caller grows the pool at a time, and a caller waiting in take()
     * keeps the lock so other GetConnect callers queue behind it; PutConnect is not synchronized,
     * so it can still add a handle and wake that caller.
     */
    public synchronized SocketHandle GetConnect(){
        int nInc = 0;
        int nIdx = 0;
        int nErr = 0;
        SocketHandle socket = null;
        LogUtil.debug("start  GetConnect. ", "ConnectPool::GetConnect()");

        try{
            LogUtil.info("m_Queue size : " + m_Queue.size(), "ConnectPool::GetConnect()");
            if( 0 == m_Queue.size() ){
                // Growth happens only when the queue is empty. Example: init 0, inc 5, max 3 gives
                // nInc 3. Init 0, inc 3, max 3 also gives nInc 3. At the maximum nothing is added
                // and take() waits for a PutConnect.
                if(m_nInitNumber < m_nMaxNumber){
                    if(m_nInitNumber + m_nIncNumber <= m_nMaxNumber){
                        nInc = m_nIncNumber;
                    }else if(m_nInitNumber + m_nIncNumber > m_nMaxNumber){
                        nInc = m_nMaxNumber - m_nInitNumber;
                    }
                }

                nIdx = 0;
                nErr = 0;
                // When the pool is already at its maximum nInc stays 0 and the loop is skipped.
                while(nIdx < nInc){
                    // Five failed attempts return null, leaving any handles opened earlier in this
                    // round queued and counted in m_nInitNumber.
                    if(5 == nErr){
                        LogUtil.error("try 5 times get connect is error. ", "ConnectPool::GetConnect()");
                        return null;
                    }

                    SocketHandle sock = this.Connect();
                    if(null != sock){
                        ++nIdx;
                        LogUtil.debug("add Connect. ", "ConnectPool::GetConnect()");
                        m_Queue.put(sock);
                        ++m_nInitNumber;
                    }else{
                        LogUtil.warn("add Connect is error. ", "ConnectPool::GetConnect()");
                        ++nErr;
                        continue;
                    }
                }
            }

            // take blocks until a handle is available; an interrupt lands in the catch and the
            // caller gets null.
            socket = (SocketHandle)m_Queue.take();
        }catch(Exception e){
            LogUtil.error("ConnectPool getConnect is error . exception : " + e.getMessage(), "ConnectPool::GetConnect()");
            socket = null;
        }

        return socket;
    }

    /**
     * The handle re-enters the ordering by its connected flag without any check of its state or
     * origin; a null handle makes put throw NullPointerException to the caller.
     */
    public void PutConnect(SocketHandle sock){
        LogUtil.debug("start  PutConnect. ", "ConnectPool::PutConnect()");
        m_Queue.put(sock);

        return;
    }

    /**
     * Maps a set connected flag to 1 and a clear one to 2, and the lower value sorts first.
     * Example: connected versus closed gives 1 against 2, so compare returns -1. It reads the
     * stored flag, not the live socket.
     */
    class ClientPCollator implements Comparator{
        @Override
        public int compare(Object o1,Object o2){
            int priorFault = 2;
            int priorOK = 1;
            int prior1 = 0;
            int prior2 = 0;

            // Any argument that is not a SocketHandle makes the comparison throw
            // ClassCastException.
            if(!(o1 instanceof SocketHandle) || !(o2 instanceof SocketHandle)){
                ClassCastException cce = new ClassCastException("\ufffd\u023d\ufffd\u02b1\u04e6\ufffd\ufffd\ufffd\ufffdSocketHandle\ufffd\ufffd");
                throw cce;
            }

            SocketHandle client1 = (SocketHandle)o1;
            SocketHandle client2 = (SocketHandle)o2;

            prior1 = (client1.IsConnected())?priorOK:priorFault;
            prior2 = (client2.IsConnected())?priorOK:priorFault;

            return (prior1 > prior2)?1:((prior1 == prior2)?0:-1);
        }
    }

}
