/*
 * Keeps one ConnectPool per group number. Init builds a pool with new, fills it through InitPool
 * and registers it under the group; GetFreeConnection and PutConnection look up that group and
 * delegate to the pool's GetConnect and PutConnect. These pools are separate from ConnectPool's
 * own shared instance.
 */
package com.prineno.tsm.fw.common.socket;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SocketPool {
    protected static SocketPool      m_Pool      = null;
    Logger logger = Logger.getLogger(this.getClass());

    public static SocketPool GetInstance(){
        if(null == m_Pool){
            m_Pool = new SocketPool();
        }
        
        return m_Pool;
    }

    /**
     * A plain HashMap with no synchronization, filled by Init and read by the borrow and return
     * methods.
     */
    protected Map<Integer, ConnectPool> m_ConPool = new HashMap<Integer, ConnectPool>();

    public static void FreeInstance(){
        if(null != m_Pool){
            // Only the reference is dropped; the pools and their open connections are not closed.
            m_Pool = null;
        }
        
        return;
    }

    public boolean Init(String sIp, int nPort, int nInitNum, int nIncNum, int nMaxNum, int nGroup){
        logger.debug("SocketPool init begin");
        logger.info("ip: " + sIp);
        logger.info("port: " + nPort);
        logger.info("InitNum: " + nInitNum);
        logger.info("IncNum: " + nIncNum);
        logger.info("MaxNum: " + nMaxNum);
        logger.info("nGroup: " + nGroup);

        ConnectPool pool = new ConnectPool();
        if(null == pool){
            logger.fatal("new ConnectPool is null");
            return false;
        }

        if(!pool.InitPool(sIp, nPort, nInitNum, nIncNum, nMaxNum)){
            logger.fatal("Init ConnectPool is error. ip: " + sIp + " port: " + nPort + " InitNum: " + nInitNum);
            return false;
        }

        logger.info("insert ConPool Group :" + nGroup);
        // A second Init for the same group replaces the earlier pool without closing its
        // connections.
        m_ConPool.put(nGroup, pool);
        logger.debug("SocketPool init end");

        return true;
    }



    /**
     * Returns null when no pool is registered for the group; otherwise the call may block inside
     * GetConnect until a handle is free.
     */
    public SocketHandle GetFreeConnection(Integer nGroup){
        logger.debug("GetFreeConnection begin");
        logger.info("Group : " + nGroup);
        ConnectPool pool = m_ConPool.get(nGroup);
        if(null == pool){
            logger.error("get ConnectPool is null. Group : " + nGroup);
            return null;
        }
        
        logger.debug("GetFreeConnection end");
        return pool.GetConnect();
    }

    public void PutConnection(SocketHandle sock, Integer nGroup){
        logger.debug("PutConnection begin");
        logger.info("Group : " + nGroup);
        ConnectPool pool = m_ConPool.get(nGroup);
        if(null == pool){
            // For an unknown group the handle is neither queued nor closed; it stays with the
            // caller.
            logger.error("get ConnectPool is null. Group : " + nGroup);
        }else{
            pool.PutConnect(sock);
        }
        
        return;
    }
}
