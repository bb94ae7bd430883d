/*
 * Classifies literal text as string, float or int and maps operator symbols to instruction names.
 * Both work only on the raw token text.
 */
package com.prineno.tsm.fw.common.script;

import java.util.HashMap;
import java.util.Map;

public class CheckType {

	protected static Map<String,String> m_OperMap =new HashMap<String,String>();
	
	static {
		m_OperMap.put("+", "add");
		m_OperMap.put("-", "sub");
		m_OperMap.put("*", "mul");
		m_OperMap.put("/", "div");
		m_OperMap.put(">", "gt");
		m_OperMap.put(">=", "ge");
		m_OperMap.put("<", "lt");
		m_OperMap.put("<=", "le");
		m_OperMap.put("==", "eq");
		m_OperMap.put("!=", "neq");
		m_OperMap.put("||", "or");
		m_OperMap.put("&&", "and");
		m_OperMap.put("!", "not");
	}
	
	public CheckType()
	{
		
	}

	public AstValueType CheckTypeAst(String sData)
	{
		AstValueType Tp = null;
		// A quote wins over a dot, so "\"1.5\"" is STR. "1.5" is FLOAT, and anything else,
		// including "abc", is INT.
		if (sData.indexOf("\"") != -1)
		{
			Tp = AstValueType.STR;
		}
		else if (sData.indexOf(".") != -1)
		{
			Tp = AstValueType.FLOAT;
		}
		else
		{
			Tp = AstValueType.INT;
		}

		return Tp;
	}
	/**
	 * Matches the whole token exactly, so ">=" gives "ge". An unmapped symbol returns null.
	 */
	public static String Getinstruction(String sFlags)
	{
	    String sOper = m_OperMap.get(sFlags);
	    return sOper;
	}
	
	public static boolean isNumeric(String str)
	{   
	    // Scans from the last character backward. An empty string has no characters to fail on, so
	    // it returns true.
	    for (int i = str.length();--i>=0;)
	    {     
	        if (!Character.isDigit(str.charAt(i)))
	        {   
	            return false;   
	        }   
	    }   
	    return true;   
	}
	
    public static boolean isString(String str)
    {   
        return str.indexOf("\"") != -1;   
    }
}
