/*
 * Holds named script globals as AstValue entries in a HashMap, plus a cursor naming the last
 * variable seen. PutVar records a name and the one-argument PutValue stores under it, so PutVar
 * must come first or the value is stored under the empty name.
 */
package com.prineno.tsm.fw.common.script;

import java.util.HashMap;
import java.util.Map;

public class StatVst extends  Ast{
    protected Map<String, AstValue> m_GlobalVars;
    protected String m_sLastVarName;
    public StatVst () {
        m_GlobalVars = new HashMap<String, AstValue>();
        m_sLastVarName = "";
    }

    @Override
    public Class<?> GetType() {
        return  Integer.class;
    }
    @Override
    public  AstValue  GetValue () {
        return m_Value;
    }
    public AstValue GetValue (String sKey ) {
        return m_GlobalVars.get(sKey);
    }
    public void  SetValue (int  nValue) {
        m_Value.SetValue (nValue);
    }
    /**
     * Returns null when nothing has been stored under the last recorded name.
     */
    public AstValue  GetLastVar (){
        return m_GlobalVars.get(m_sLastVarName);
    }
    public void  PutVar(String sVar) {
        m_sLastVarName = sVar;

    }
    public void PutValue(AstValue value) {
        m_GlobalVars.put(m_sLastVarName, value);
    }
    public void PutValue(String sKey, AstValue value) {
        m_GlobalVars.put (sKey, value);
    }

    /**
     * Prints each global; values whose type is neither INT nor STR print as empty text, and the
     * order follows HashMap iteration, which is unspecified.
     */
    public void TestMap () {
        for (Map.Entry<String, AstValue> entry : m_GlobalVars.entrySet()) {
            String key = entry.getKey().toString();
            String value = "";
            AstValue obj = entry.getValue();

            switch (obj.GetValueType()) {
                case INT:
                    value = String.valueOf(obj.GetIntValue());
                    break;
                case STR: {
                    value = obj.GetStrValue();
                    break;
                }
                default:
                    break;
            }
            System.out.println("key = " + key  + " value = " + value);
        }
    }
}
