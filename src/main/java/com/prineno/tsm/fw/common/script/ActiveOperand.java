/*
 * An immutable operand for the script machine: a value paired with the Class that describes it,
 * both fixed at construction.
 */
package com.prineno.tsm.fw.common.script;

/**
 * 虚拟机操作数：值及其类型
 */
public class ActiveOperand {
    private Class<?> clazz;
    private Object value;

    public ActiveOperand(Class<?> clazz, Object value) {
        this.clazz = clazz;
        this.value = value;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Object getValue() {
        return value;
    }
}
