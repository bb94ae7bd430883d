/*
 * Holds one script value, tagged as INT, STR or OBJ, with a separate slot for each kind. The
 * setters set the tag and fill only the matching slot, so callers read GetValueType first and then
 * the matching getter.
 */
package com.prineno.tsm.fw.common.script;

public class AstValue
{
    protected AstValueType m_ValueType;
    protected int m_nValue;
    protected String m_sValue;
    protected Object m_Obj;
    
    public AstValue()
    {
    }
    
    public void SetValue(int nValue)
    {
        this.m_ValueType = AstValueType.INT;
        this.m_nValue = nValue;
    }
    
    public void SetValue(String sValue)
    {
        this.m_ValueType = AstValueType.STR;
        this.m_sValue = sValue;
    }
    
    /**
     * Chooses the tag from the runtime class: an Integer is unboxed into the int slot, a String
     * goes to the string slot, and anything else, null included, is tagged OBJ.
     */
    public void SetValue(Object obj)
    {
        if (obj instanceof Integer)
        {
            this.m_ValueType = AstValueType.INT;
            this.m_nValue = (Integer) obj;
        }
        else if (obj instanceof String)
        {
            this.m_ValueType = AstValueType.STR;
            this.m_sValue = (String) obj;
        }
        else
        {
            this.m_ValueType = AstValueType.OBJ;
            this.m_Obj = obj;
        }
    }

    /**
     * Does not check the tag. If no int was ever stored it returns 0, and after a later string or
     * object set it returns the old number.
     */
    public int GetIntValue()
    {
        return this.m_nValue;
    }

    public String GetStrValue()
    {
        return this.m_sValue;
    }
    
    public Object GetObjValue()
    {
        return this.m_Obj;
    }
    
    public AstValueType GetValueType()
    {
        return this.m_ValueType;
    }
}
