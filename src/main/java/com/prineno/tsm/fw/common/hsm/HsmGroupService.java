/*
 * Keeps a registry of HSM connection pools, grouped by group number and module type. Each added
 * module gets its own ConnectPool, stored under a "group#@#type" key. The group/type pair is
 * recorded only after that pool initialises, and deleting the last pool under a key drops the pair
 * too. One shared instance comes from GetInstance, and FreeInstance discards it so the next call
 * builds a fresh one.
 */
package com.prineno.tsm.fw.common.hsm;

import com.prineno.tsm.fw.common.domain.IDomainService;
import com.prineno.tsm.fw.common.socket.ConnectPool;
import com.google.common.collect.HashMultimap;

import java.util.List;
import java.util.Set;

public class HsmGroupService implements IDomainService
{
    protected static HsmGroupService hsm = null;
    /**
     * Both are set-valued multimaps. Adding the same group/type pair twice keeps one entry, while
     * one key in hsmpools can hold several pools for modules at different addresses.
     */
    protected HashMultimap<Integer, Integer> groupAndtypes = HashMultimap.create();
    protected HashMultimap<String, ConnectPool> hsmpools = HashMultimap.create();

    public static HsmGroupService GetInstance()
    {
        if (hsm == null)
        {
            hsm = new HsmGroupService();
        }
        return hsm;
    }

    public static void FreeInstance()
    {
        if (hsm != null)
        {
            hsm = null;
        }
    }

    public boolean HsmInited(List<HsmGroupAggRoot> lst)
    {
        for (HsmGroupAggRoot hg : lst)
        {
            AddHsmPool(hg);
        }

        // Modules whose pool fails to initialise are skipped; the result is true when at least one
        // group/type pair is registered.
        return !groupAndtypes.isEmpty();
    }

    public synchronized boolean AddHsmPool(HsmGroupAggRoot hg)
    {
        // For group 2 and type 5 the key is "2#@#5"; GetPool and HsmDeleted build the same key.
        String sKey = hg.getNum() + "#@#" + hg.getHsm().getType();
        ConnectPool cp = new ConnectPool();

        if (!cp.InitPool(hg.getHsm().getIp(), hg.getHsm().getPort(), hg.getInitconn(), hg.getIncrconn(), hg.getMaxconn()))
        {
            return false;
        }

        hsmpools.put(sKey, cp);
        HsmGroupAndTypeAdded(hg);
        return true;
    }

    public void HsmGroupAndTypeAdded(HsmGroupAggRoot hg)
    {
        groupAndtypes.put(hg.getNum(), hg.getHsm().getType());
    }

    public synchronized boolean HsmAdded(int nGroup, int nType, int nPort, String sIp, int nInit, int nIcr, int nMax)
    {
        HsmGroupAggRoot hg = new HsmGroupAggRoot();
        hg.setNum(nGroup);
        hg.setInitconn(nInit);
        hg.setIncrconn(nIcr);
        hg.setMaxconn(nMax);

        HsmEntity hsm = new HsmEntity(sIp, nPort, nType);
        hg.setHsm(hsm);

        return AddHsmPool(hg);
    }

    public synchronized ConnectPool GetPool(int nGroup, int nType)
    {
        String sKey = nGroup + "#@#" + nType;

        if (!hsmpools.containsKey(sKey))
        {
        }

        return null;
    }

    public synchronized boolean HsmDeleted(int nGroup, int nType, int nPort, String sIp)
    {
        String sKey = nGroup + "#@#" + nType;
        Set<ConnectPool> pools = hsmpools.get(sKey);

        for (ConnectPool pool : pools)
        {
            if (sIp.equals(pool.m_sIp) && nPort == pool.m_nPort)
            {
                hsmpools.remove(sKey, pool);

                // pools is a live view, so it is empty once the last pool is gone
                if (pools.isEmpty())
                {
                    DeleteHsmGroup(nGroup, nType);
                }

                // Returning right after the removal stops the loop from stepping on through the
                // set it has just changed.
                return true;
            }
        }

        return false;
    }

    protected void DeleteHsmGroup(int nGroup, int nType)
    {
        groupAndtypes.remove(nGroup, nType);
    }
}
