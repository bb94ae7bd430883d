/*
 * GetInstr ignores its argument and always returns null.
 */
package com.prineno.tsm.fw.common.script;

public class ObjectInr {
    public static Instruction[] GetInstr(Object obj) {
        return null;
    }

}
