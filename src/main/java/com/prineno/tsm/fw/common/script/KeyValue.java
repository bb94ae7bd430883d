/*
 * Pairs a variable name with either a string value or an object. Each constructor fills only one
 * of the two, so the string stays empty or the object stays null. JavaLuaVisitor checks the string
 * first.
 */
package com.prineno.tsm.fw.common.script;

public class KeyValue {
    protected String m_sName = "";
    protected String m_sValue = "";
    protected Object obj = null;

    public KeyValue(String sName,Object obj) {
        m_sName = sName;
        this.obj = obj;
    }

    public KeyValue(String sName,String sValue) {
        m_sName = sName;
        m_sValue = sValue;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String GetName()
    {
        return m_sName;
    }

    public String GetValue()
    {
        return m_sValue;
    }


}
