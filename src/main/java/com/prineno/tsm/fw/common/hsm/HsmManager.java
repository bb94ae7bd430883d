/*
 * Builds and tracks connection pools to a set of cryptographic devices, each described by IP,
 * port, group and type, and hands callers a pool chosen at random within a group. Pools are stored
 * in m_PoolMap under a "group#@#type" key, and m_GroupMap records, per group, which types exist
 * with a count. Devices whose pool fails to start, or that fail a heartbeat, go into
 * m_listUnableHsm, and RecoverHsm later retries them. Call GetInstance and then LoadHsmInfo before
 * GetConnect; MonitorHsm and RecoverHsm keep the three structures in step afterwards, and
 * FreeInstance closes every pool still in m_PoolMap.
 */
package com.prineno.tsm.fw.common.hsm;

import com.prineno.tsm.fw.common.log.LogUtil;
import com.prineno.tsm.fw.common.socket.ConnectPool;
import com.prineno.tsm.fw.common.socket.SocketHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HsmManager {

    /**
     * Lazily created on the first GetInstance call and shared by all callers.
     */
    private static HsmManager m_Inst = null;

    /**
     * Maps group number to (type to count). GetHsmType uses the type keys, and SubGroup decides
     * from the count when a type and its pool key are dropped.
     */
    Map<Integer, Map<Integer, Integer>> m_GroupMap = new HashMap<Integer, Map<Integer, Integer>>();// 组映射表

    /**
     * Devices waiting for RecoverHsm. Entries come from a failed InitPool in the list overload of
     * AddHsmPool or from RemoveHsmUnable.
     */
    List<HsmInfo> m_listUnableHsm = new LinkedList<HsmInfo>();// 不可用加密机列表

    /**
     * The key joins group and type, e.g. group 3, type 1 gives "3#@#1". Pools for the same device
     * kind share one set.
     */
    Map<String, Set<ConnectPool>> m_PoolMap = new HashMap<String, Set<ConnectPool>>(); // 加密机连接池

    public static HsmManager GetInstance() {
        LogUtil.debug("start GetInstance . ", "HsmManager::GetInstance()");
        if (m_Inst == null) {
            m_Inst = new HsmManager();
        }

        return m_Inst;
    }

    /**
     * Dereferences m_Inst, so GetInstance must have run first. Pools are closed through m_PoolMap,
     * which is not nulled here.
     */
    public static void FreeInstance() {
        m_Inst.m_GroupMap = null;
        m_Inst.m_listUnableHsm = null;

        LogUtil.debug("start FreeInstance . ", "HsmManager::FreeInstance()");
        // 删除连接池
        for (Set<ConnectPool> lPool : m_Inst.m_PoolMap.values()) {
            for (ConnectPool pool : lPool) {
                pool.ClosePool();
            }
        }
    }

    /**
     * Returns false when no pool could be started, leaving m_GroupMap untouched. Group counts come
     * from the distinct keys rather than from the pools: two devices with group 3 and type 1 give
     * one key, so the count for type 1 becomes 1 on a fresh instance.
     */
    public boolean LoadHsmInfo(List<HsmInfo> lt) {
        boolean bRet = false;

        // 添加加密机连接池
        AddHsmPool(lt);

        if (m_PoolMap.size() == 0) {
            LogUtil.error("add hsm pool error", "HsmManager::LoadHsmInfo()");
            return bRet;
        }

        // 添加组
        LogUtil.debug("call AddHsmGroup . ", "HsmManager::LoadHsmInfo()");
        AddHsmGroup();

        LogUtil.debug("LoadHsmInfo is completed . ", "HsmManager::LoadHsmInfo()");
        bRet = true;
        return bRet;
    }

    /**
     * Runs once per key, so repeating this on the same pool map would raise every count again.
     */
    protected void AddHsmGroup() {
        LogUtil.debug("start AddHsmGroup . ", "HsmManager::AddHsmGroup()");

        for (String key : m_PoolMap.keySet()) {
            // Reverses the key format: "3#@#1" splits into "3" and "1", parsed as group 3 and type
            // 1.
            String[] sData = key.split("#@#");

            LogUtil.info("key : " + key, "HsmManager::AddHsmGroup()");

            int nGroup = Integer.parseInt(sData[0]);
            int nType = Integer.parseInt(sData[1]);

            LogUtil.info("group : " + nGroup, "HsmManager::AddHsmGroup()");
            LogUtil.info("type : " + nType, "HsmManager::AddHsmGroup()");

            AddGroup(nGroup, nType);
        }

        LogUtil.debug("AddHsmGroup is completed . ", "HsmManager::AddHsmGroup()");
    }

    /**
     * Adds one to the count for this type, creating the group map or type entry with a count of 1
     * when it is missing.
     */
    protected void AddGroup(int nGroup, int nType) {
        LogUtil.debug("start AddGroup . ", "HsmManager::AddGroup()");

        LogUtil.info("group : " + nGroup, "HsmManager::AddGroup()");
        LogUtil.info("type : " + nType, "HsmManager::AddGroup()");

        if (m_GroupMap.containsKey(nGroup)) {
            Map<Integer, Integer> type = m_GroupMap.get(nGroup);

            if (type.containsKey(nType)) {
                Integer nNum = type.get(nType);
                nNum++;
                type.put(nType, nNum);

                LogUtil.debug("set num += 1 . ", "HsmManager::AddGroup()");
            } else {
                type.put(nType, 1);
                LogUtil.debug("set num = 1 . ", "HsmManager::AddGroup()");
            }
        } else {
            Map<Integer, Integer> type = new HashMap<Integer, Integer>();
            type.put(nType, 1);
            m_GroupMap.put(nGroup, type);

            LogUtil.debug("add type . ", "HsmManager::AddGroup()");
        }

        LogUtil.debug("AddGroup is completed . ", "HsmManager::AddGroup()");
    }

    /**
     * Unknown groups or types are ignored. A count above 1 is only decremented, e.g. from 2 to 1.
     */
    protected void SubGroup(int nGroup, int nType) {
        LogUtil.debug("start SubGroup . ", "HsmManager::SubGroup()");

        LogUtil.info("group : " + nGroup, "HsmManager::SubGroup()");
        LogUtil.info("type : " + nType, "HsmManager::SubGroup()");

        if (m_GroupMap.containsKey(nGroup)) {
            Map<Integer, Integer> type = m_GroupMap.get(nGroup);
            if (type.containsKey(nType)) {
                Integer nNum = type.get(nType);
                // At the last count, unless other pools remain in the set, the type's pool set is
                // dropped from m_PoolMap too, and the group is removed once it has no types left.
                // Callers holding the set still see their own reference.
                if (1 == nNum) {
                    String sKey = new StringBuilder().append(nGroup).append("#@#").append(nType).toString();
                    Set<ConnectPool> ls = m_PoolMap.get(sKey);
                    // When the set still holds two or more pools, nothing changes here and the
                    // count stays at 1.
                    if (null == ls || ls.size() <= 1) {
                        type.remove(nType);
                        m_PoolMap.remove(sKey);

                        if (type.size() == 0) {
                            m_GroupMap.remove(nGroup);
                            LogUtil.debug("remove type . ", "HsmManager::SubGroup()");
                        }
                    }
                } else {
                    nNum--;
                    type.put(nType, nNum);
                    LogUtil.debug("set num -= 1 . ", "HsmManager::SubGroup()");
                }
            }
        }

        LogUtil.debug("SubGroup is completed . ", "HsmManager::SubGroup()");
    }

    /**
     * Gives each listed device its own pool but does not touch m_GroupMap. LoadHsmInfo builds the
     * counts afterwards from the resulting keys.
     */
    protected void AddHsmPool(List<HsmInfo> lHsm) {
        LogUtil.debug("start AddHsmPool . ", "HsmManager::AddHsmPool()");

        for (HsmInfo hsm : lHsm) {

            String sKey = new StringBuilder().append(hsm.getM_nGroup()).append("#@#").append(hsm.getM_nType())
                    .toString();
            ConnectPool pool = new ConnectPool();
            pool.m_nGroup = hsm.m_nGroup;
            pool.m_nType = hsm.m_nType;

            // The three numeric settings are passed to ConnectPool unchanged. A device whose pool
            // fails to start is not keyed into m_PoolMap.
            if (false == pool.InitPool(hsm.getM_sIP(), hsm.getM_nPort(), 10, 2, 20)) {
                // 不可用加密机加入恢复队列
                m_listUnableHsm.add(hsm);
                LogUtil.error(
                        new StringBuilder().append("init pool error ip:").append(hsm.getM_sIP()).append(" port:")
                                .append(hsm.getM_nPort()).toString(),
                        "HsmManager::AddHsmPool()");
            } else {

                // A second device with the same group and type joins the existing set, so one key
                // can hold several pools.
                if (!m_PoolMap.containsKey(sKey))

                {
                    Set<ConnectPool> ls = new HashSet<ConnectPool>();
                    ls.add(pool);
                    m_PoolMap.put(sKey, ls);
                } else {
                    Set<ConnectPool> ls = m_PoolMap.get(sKey);
                    ls.add(pool);
                    m_PoolMap.put(sKey, ls);
                }
            }
        }

        LogUtil.debug("AddHsmPool is completed . ", "HsmManager::AddHsmPool()");
    }

    /**
     * On failure this overload only logs and does not append to m_listUnableHsm. That keeps the
     * list from growing while RecoverHsm loops over it.
     */
    protected void AddHsmPool(HsmInfo hsm) {
        LogUtil.debug("start AddHsmPool . ", "HsmManager::AddHsmPool()");

        String sKey = new StringBuilder().append(hsm.getM_nGroup()).append("#@#").append(hsm.getM_nType()).toString();
        ConnectPool pool = new ConnectPool();
        pool.m_nGroup = hsm.m_nGroup;
        pool.m_nType = hsm.m_nType;

        if (false == pool.InitPool(hsm.getM_sIP(), hsm.getM_nPort(), 10, 2, 20)) {
            LogUtil.error(
                    new StringBuilder().append("init pool error ip:").append(hsm.getM_sIP()).append(" port:")
                            .append(hsm.getM_nPort()).toString(),
                    "HsmManager::AddHsmPool()");
        } else {
            // Unlike the list overload, each successful pool raises the group count at once,
            // because no later AddHsmGroup pass runs for recovered devices.
            if (!m_PoolMap.containsKey(sKey)) {
                Set<ConnectPool> ls = new HashSet<ConnectPool>();
                ls.add(pool);
                m_PoolMap.put(sKey, ls);

                AddGroup(hsm.getM_nGroup(), hsm.getM_nType());
            } else {
                Set<ConnectPool> ls = m_PoolMap.get(sKey);
                ls.add(pool);
                m_PoolMap.put(sKey, ls);

                AddGroup(hsm.getM_nGroup(), hsm.getM_nType());
            }

            LogUtil.debug("AddHsmPool is completed . ", "HsmManager::AddHsmPool()");
        }
    }

    /**
     * Picks uniformly among the group's types, ignoring their counts, and returns -1 when the
     * group is unknown.
     */
    public int GetHsmType(int nGroup) {
        LogUtil.debug("start GetHsmType. ", "HsmManager::GetHsmType()");
        LogUtil.info("group : " + nGroup, "HsmManager::GetHsmType()");
        if (!m_GroupMap.containsKey(nGroup)) {
            LogUtil.error("can not find group . group num: " + nGroup,
                    "HsmManager::GetHsmType()");
            return -1;
        }

        Map<Integer, Integer> map = m_GroupMap.get(nGroup);

        Integer[] keys = map.keySet().toArray(new Integer[0]);
        Random random = new Random();
        LogUtil.debug("random get HsmType. ", "HsmManager::GetHsmType()");
        return keys[random.nextInt(keys.length)];
    }

    /**
     * When GetHsmType returns -1, the key becomes e.g. "3#@#-1", which is never stored, so the
     * call returns null.
     */
    public synchronized ConnectPool GetConnect(int nGroup) {

        LogUtil.debug("start ConnectPool. ", "HsmManager::GetConnect()");
        LogUtil.info("group : " + nGroup, "HsmManager::GetConnect()");
        int nType = GetHsmType(nGroup);
        LogUtil.info("type : " + nType, "HsmManager::GetConnect()");

        return GetConnect(nGroup, nType);
    }

    /**
     * Returns null when no set is stored under the key. Holding the instance lock keeps the set
     * from being changed by the other synchronized methods while it is walked.
     */
    public synchronized ConnectPool GetConnect(int nGroup, int nType) {
        ConnectPool pool = null;

        LogUtil.debug("start GetConnect. ", "HsmManager::GetConnect()");
        LogUtil.info("type : " + nType, "HsmManager::GetConnect()");
        LogUtil.info("group : " + nGroup, "HsmManager::GetConnect()");

        String sKey = new StringBuilder().append(nGroup).append("#@#").append(nType).toString();

        LogUtil.info("key : " + sKey, "HsmManager::GetConnect()");

        if (!m_PoolMap.containsKey(sKey)) {
            LogUtil.warn("can not get ConnectPool . key : " + sKey,
                    "HsmManager::GetConnect()");
            return pool;
        }

        Set<ConnectPool> lPool = m_PoolMap.get(sKey);
        int nIndex;
        // Math.random() is below 1, so the result lies in [0, size); for 3 pools it is 0, 1 or 2.
        int intnum = (int) (Math.random() * lPool.size());// 获取0-lPool.size()之间的随机数
        if (1 == lPool.size()) {
            nIndex = 0;
        } else {
            LogUtil.error("pool size :" + lPool.size(), "HsmManager::GetConnect()");
            nIndex = intnum;
        }

        // A HashSet has no index, so the iterator is stepped nIndex times; the chosen position
        // only matters as a random pick.
        Iterator<ConnectPool> it = lPool.iterator();
        int nItem = 0;
        for (nItem = 0; nItem < lPool.size(); nItem++) {
            if (nItem == nIndex) {
                pool = it.next();
                break;
            }
            it.next();
        }

        // This is reached when the stored set is empty: the index is 0, the loop never runs and
        // pool stays null.
        if (pool == null) {
            LogUtil.error("can not get connect . ", "HsmManager::GetConnect()");
            return pool;
        }

        LogUtil.debug("GetConnect is completed . ", "HsmManager::GetConnect()");
        return pool;
    }

    // 心跳监控加密机
    public synchronized void MonitorHsm() {
        LogUtil.debug("start MonitorHms .", "HsmManager::MonitorHsm()");

        // 遍历连接池
        for (Set<ConnectPool> lPool : new ArrayList<Set<ConnectPool>>(m_PoolMap.values())) {
            for (ConnectPool pool : new ArrayList<ConnectPool>(lPool)) {
                MonitorPool(pool);
            }
        }
        LogUtil.debug("MonitorHms is completed .", "HsmManager::MonitorHsm()");
    }

    // 心跳监控连接池子对象
    public void MonitorPool(ConnectPool pool) {
        LogUtil.debug("start MonitorPool .", "HsmManager::MonitorPool()");
        SocketHandle sock = pool.GetConnect();
        if (null == sock) {
            LogUtil.error("get Conenct is null.", "HsmManager::MonitorPool()");
            return;
        }

        LogUtil.debug("send nc cmd .", "HsmManager::MonitorPool()");

        byte[] szSend = { 0x00, 0x02, 'N', 'C' };
        if (!sock.Send(szSend)) {
            LogUtil.debug("try reconnect hsm at send.", "HsmManager::MonitorPool()");
            if (!sock.ReConnect()) {
                LogUtil.warn("remove hsm to unable pool .", "HsmManager::MonitorPool()");
                RemoveHsmUnable(pool.m_sIp, pool.m_nPort, pool.m_nGroup, pool.m_nType);
            }

            return;
        }

        byte[] szRecv = sock.Recv(1024);

        if (null == szRecv) {
            LogUtil.debug("try reconnect hsm at recv.", "HsmManager::MonitorPool()");
            if (!sock.ReConnect()) {
                RemoveHsmUnable(pool.m_sIp, pool.m_nPort, pool.m_nGroup, pool.m_nType);

                LogUtil.warn("remove hsm to unable pool .", "HsmManager::MonitorPool()");
            }

            return;
        }

        LogUtil.debug("MonitorPool is completed .", "HsmManager::MonitorPool()");
    }

    // 从连接池移除加密机
    public synchronized boolean RemoveHsmUnable(String sIp, int nPort, int nGroup, int nType) {
        LogUtil.debug("start RemoveHsmUnable", "HsmManager::RemoveHsmUnable()");
        LogUtil.info("ip : " + sIp, "HsmManager::RemoveHsmUnable()");
        LogUtil.info("port : " + nPort, "HsmManager::RemoveHsmUnable()");
        LogUtil.info("group : " + nGroup, "HsmManager::RemoveHsmUnable()");
        LogUtil.info("type : " + nType, "HsmManager::RemoveHsmUnable()");

        String sKey = new StringBuilder().append(nGroup).append("#@#").append(nType).toString();
        Set<ConnectPool> lPool = m_PoolMap.get(sKey);
        if (null == lPool) {
            LogUtil.error("can not get unable pool . Key :" + sKey, "HsmManager::RemoveHsmUnable()");
            return false;
        }

        for (ConnectPool pool : lPool) {
            if (pool.m_nPort == nPort && pool.m_sIp.equals(sIp)
                    && pool.m_nGroup == nGroup && pool.m_nType == nType) {
                // 撤回组数量，添加到恢复列表,删除连接池
                SubGroup(nGroup, nType);
                // The method returns right after this removal, so the for-each iterator never
                // advances over the changed set.
                lPool.remove(pool);
                pool.ClosePool();

                HsmInfo hsm = new HsmInfo(sIp, nPort, nType, nGroup);
                m_listUnableHsm.add(hsm);

                // Drops the key when SubGroup left an emptied set in place, so GetConnect does not
                // find an empty set.
                if (0 == lPool.size()) {
                    m_PoolMap.remove(sKey);
                }

                LogUtil.debug("RemoveHsmUnable is completed .", "HsmManager::RemoveHsmUnable()");
                return true;
            }
        }

        LogUtil.debug("RemoveHsmUnable is error .", "HsmManager::RemoveHsmUnable()");
        return false;

    }

    /**
     * A queued device counts as recovered only if its key's set grows during AddHsmPool. Failed
     * devices stay queued for the next call, and because that overload never adds to the queue,
     * the iterator stays valid.
     */
    public synchronized void RecoverHsm() {
        LogUtil.debug("start RecoverHsm", "HsmManager::RecoverHsm()");
        // 遍历不可用加密机
        Iterator<HsmInfo> itHsm = m_listUnableHsm.iterator();
        while (itHsm.hasNext()) {
            HsmInfo hsm = itHsm.next();
            String sKey = new StringBuilder().append(hsm.getM_nGroup()).append("#@#").append(hsm.getM_nType())
                    .toString();
            Set<ConnectPool> ls = m_PoolMap.get(sKey);
            int nBefore = (null == ls) ? 0 : ls.size();
            // 添加加密机连接池
            AddHsmPool(hsm);
            ls = m_PoolMap.get(sKey);
            if (null != ls && ls.size() > nBefore) {
                itHsm.remove();
            }
        }

        LogUtil.debug("RecoverHsm is completed .", "HsmManager::RecoverHsm()");

    }

    /**
     * Matches on IP and port only. It lowers the count and drops the pool from the set, but it
     * neither closes the pool nor queues the device for recovery.
     */
    public synchronized boolean RemoveHsm(String sIp, int nPort, int nGroup, int nType) {
        LogUtil.debug("start RecoverHsm", "HsmManager::RecoverHsm()");
        LogUtil.info("ip : " + sIp, "HsmManager::RemoveHsm()");
        LogUtil.info("port : " + nPort, "HsmManager::RemoveHsm()");
        LogUtil.info("group : " + nGroup, "HsmManager::RemoveHsm()");
        LogUtil.info("type : " + nType, "HsmManager::RemoveHsm()");

        String sKey = new StringBuilder().append(nGroup).append("#@#").append(nType).toString();
        Set<ConnectPool> lPool = m_PoolMap.get(sKey);
        boolean bRet;
        if (null == lPool) {
            LogUtil.debug("RecoverHsm is error .", "HsmManager::RecoverHsm()");
            bRet = false;
            return bRet;
        }
        for (ConnectPool pool : lPool) {
            if (pool.m_nPort == nPort && pool.m_sIp.equals(sIp)) {
                // 撤回组数量
                SubGroup(nGroup, nType);
                lPool.remove(pool);

                LogUtil.debug("RecoverHsm is completed .", "HsmManager::RecoverHsm()");
                bRet = true;
                return bRet;
            }
        }

        LogUtil.debug("RecoverHsm is error .", "HsmManager::RecoverHsm()");
        bRet = false;
        return bRet;
    }
}
