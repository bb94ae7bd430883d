/*
 * Lazily created shared registry that maps names to classes. RegiterObject replaces any earlier
 * class under the same name and always returns true, and GetObject returns null for unknown names.
 * FreeInstance drops the shared instance, so the next GetInstance builds an empty one.
 */
package com.prineno.tsm.fw.common.script;

import java.util.HashMap;
import java.util.Map;

public class ObjectManager {
    public static ObjectManager m_Instance = null;
    public Map<String, Class<?>> m_Object = new HashMap<String, Class<?>>();


    public static ObjectManager GetInstance() {
        if (m_Instance == null) {
            m_Instance = new ObjectManager();
        }
        return m_Instance;
    }

    public static void FreeInstance() {
        if (m_Instance != null) {
            m_Instance = null;
        }
    }

    public boolean RegiterObject(String sObjectName, Class<?> cObj) {
        m_Object.put(sObjectName, cObj);
        return true;
    }

    public Class<?> GetObject(String sObjectName) {
        Class<?> clazz = m_Object.get(sObjectName);
        return clazz;
    }
}
