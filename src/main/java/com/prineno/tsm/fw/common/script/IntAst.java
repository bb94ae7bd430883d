/*
 * Integer-valued Ast node; GetType reports Integer, and SetValue writes into the inherited
 * m_Value.
 */
package com.prineno.tsm.fw.common.script;

public class IntAst extends Ast {
	
	@Override
	public Class<?> GetType() {
		return Integer.class;
	}
	
	@Override
	public AstValue GetValue(){
		return m_Value;
	}
	
	public void SetValue(int nValue){
		m_Value.SetValue(nValue);
	}

}
