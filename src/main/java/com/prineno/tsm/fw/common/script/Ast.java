/*
 * Base tree node; subclasses report a Java type and an AstValue.
 */
package com.prineno.tsm.fw.common.script;

/**
 * 语法树节点，m_Value 保存节点的值
 */
public abstract class Ast {
    protected AstValue m_Value = new AstValue();

    public abstract Class<?> GetType();

    public abstract AstValue GetValue();
}
