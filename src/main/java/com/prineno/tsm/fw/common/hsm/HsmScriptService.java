/*
 * Compiles script text into Groovy objects and caches them in a static map keyed by an integer
 * type, so callers fetch a ready strategy object by type. HsmScriptInited loads a batch, and
 * HsmScriptAdded, HsmScriptDeleted and HsmScriptUpdated keep the cache current. Every access to
 * the map locks on the map itself, and HsmScriptUpdated nests the other two calls inside that
 * lock.
 */
package com.prineno.tsm.fw.common.hsm;

import com.prineno.tsm.fw.common.domain.IDomainService;
import com.prineno.tsm.fw.common.util.CheckUtil;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加密脚本领域服务，提供密钥相关计算方式，动态组装策略模式<br>
 */
public class HsmScriptService implements IDomainService {

    /**
     * Shared instance created on the first GetInstance call and cleared by FreeInstance.
     */
    protected static HsmScriptService hsmscript = null;
    // 密钥算法缓存（存放计算方式和算法类）
    protected static Map<Integer, GroovyObject> hsmscripts = new HashMap<Integer, GroovyObject>();

    public static HsmScriptService GetInstance() {
        if (hsmscript == null) {
            hsmscript = new HsmScriptService();
        }

        return hsmscript;
    }

    public static void FreeInstance() {
        if (hsmscript != null) {
            hsmscript = null;
        }
    }

    /**
     * Returns false only for an empty list. Entries whose script yields no object are skipped, and
     * the result is still true.
     */
    public boolean HsmScriptInited(List<HsmScriptAggRoot> ls) {
        if (!ls.isEmpty()) {
            for (HsmScriptAggRoot hsa : ls) {
                AddScript(hsa);
            }

            return true;
        } else {
            return false;
        }
    }

    public void AddScript(GroovyObject s, int nType) {

        synchronized (hsmscripts) {
            hsmscripts.put(nType, s);
        }

    }

    /**
     * Replaces any object already stored for the same type. A null result from GetScript leaves
     * the cache unchanged.
     */
    public void AddScript(HsmScriptAggRoot pd) {

        GroovyObject s = GetScript(pd.getScript());
        if (!CheckUtil.IsNull(s)) {
            synchronized (hsmscripts) {
                hsmscripts.put(pd.getType(), s);
            }
        }

    }

    /**
     * 获取指定类型的密钥计算策略执行器 <br>
     */
    public synchronized GroovyObject GetStript(Integer nType) {
        synchronized (hsmscripts) {
            if (!hsmscripts.containsKey(nType)) {
                return null;
            } else {
                return hsmscripts.get(nType);
            }
        }
    }

    /**
     * Uses a new class loader on each call. Compile errors from parseClass propagate to the
     * caller, while failures of the no-argument constructor are printed and give null.
     */
    public GroovyObject GetScript(ScriptEntity sp) {
        GroovyClassLoader ls = new GroovyClassLoader();
        Class<?> clazz = ls.parseClass(sp.getContent());
        GroovyObject groovyObject = null;
        try {
            groovyObject = (GroovyObject) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groovyObject;
    }

    public boolean HsmScriptAdded(HsmScriptAggRoot ls) {
        if (ls == null) {

            return false;
        } else {
            AddScript(ls);
            return true;
        }
    }

    /**
     * Removes by type only and reports whether an entry existed.
     */
    public boolean HsmScriptDeleted(HsmScriptAggRoot hs) {
        synchronized (hsmscripts) {
            if (!hsmscripts.containsKey(hs.getType())) {

                return false;
            } else {
                hsmscripts.remove(hs.getType());
                return true;
            }
        }
    }

    /**
     * Java locks are reentrant, so the nested locks on the same map succeed. If the new script
     * yields no object, the old entry is already removed and the result is still true.
     */
    public boolean HsmScriptUpdated(HsmScriptAggRoot hs) {
        synchronized (hsmscripts) {
            if (!this.HsmScriptDeleted(hs)) {

                return false;
            } else {
                return this.HsmScriptAdded(hs);
            }
        }
    }

}
