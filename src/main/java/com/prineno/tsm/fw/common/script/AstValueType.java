/*
 * The four kinds of value a script value can take.
 */
package com.prineno.tsm.fw.common.script;

/**
 * 脚本值的类型：整数、字符串、对象、小数
 */
public enum AstValueType {
    INT,
    STR,
    OBJ,
    FLOAT
}
