/*
 * A plain instruction record with public mutable fields; each constructor fills only the operands
 * that apply and leaves the rest null.
 */
package com.prineno.tsm.fw.common.script;

/**
 * 虚拟机指令：序号、指令名和操作数。
 * ldc/ldv/asn/jz/jmp 的操作数为文本 oprand1；call 的 oprand1 为函数名、oprand2 为参数个数；
 * rem 携带对象 obj。
 */
public class Instruction {
    public int seq;
    public String nam;
    public String oprand1;
    public String oprand2;
    public Object obj;

    public Instruction(int seq, String nam) {
        this.seq = seq;
        this.nam = nam;
    }

    /**
     * 携带对象的指令；对象为字符串时同时作为文本操作数
     */
    public Instruction(int seq, String nam, Object obj) {
        this(seq, nam);
        this.obj = obj;
        // A string object lands in both fields, so readers of the text operand see it, while
        // toString prints it only once.
        if (obj instanceof String) {
            this.oprand1 = (String) obj;
        }
    }

    public Instruction(int seq, String nam, String oprand1) {
        this(seq, nam);
        this.oprand1 = oprand1;
    }

    public Instruction(int seq, String nam, String oprand1, String oprand2) {
        this(seq, nam);
        this.oprand1 = oprand1;
        this.oprand2 = oprand2;
    }

    public String getNam() {
        return nam;
    }

    public String getOprand1() {
        return oprand1;
    }

    public String getOprand2() {
        return oprand2;
    }

    @Override
    public String toString() {
        // Output is seq, name, then oprand1 or else obj, then oprand2; e.g. seq 3 "call" with "f"
        // and "2" gives "3 call f 2".
        String s = seq + " " + nam;
        if (oprand1 != null) {
            s += " " + oprand1;
        } else if (obj != null) {
            s += " " + obj;
        }
        if (oprand2 != null) {
            s += " " + oprand2;
        }
        return s;
    }
}
