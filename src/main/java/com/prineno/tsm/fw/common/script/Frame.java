/*
 * One call frame of the script machine, holding instruction list, pointer, operand stack and named
 * variables. Each step needs an order: check isNotEndOfInstructions, fetch with getInstruction,
 * then advance with incIr or jump with setIr.
 */
package com.prineno.tsm.fw.common.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 虚拟机栈帧：指令列表、指令指针 ir（列表下标）、操作数栈和局部变量
 */
public class Frame {
    private String name;
    private List<Instruction> inslist;
    private int ir = 0;
    private Stack<ActiveOperand> operands = new Stack<ActiveOperand>();
    private Map<String, ActiveOperand> vars = new HashMap<String, ActiveOperand>();

    public Frame(String name) {
        this.name = name;
    }

    public void setInslist(List<Instruction> inslist) {
        this.inslist = inslist;
    }

    /**
     * Returns false when no list is set or ir is out of range, e.g. after a jump to -1 or past the
     * last index; getInstruction itself does no check.
     */
    public boolean isNotEndOfInstructions() {
        return inslist != null && ir >= 0 && ir < inslist.size();
    }

    public Instruction getInstruction() {
        return inslist.get(ir);
    }

    public void incIr() {
        ir++;
    }

    public void setIr(int ir) {
        this.ir = ir;
    }

    public void pushActiveOperand(ActiveOperand ao) {
        operands.push(ao);
    }

    /**
     * 操作数栈为空时抛 EmptyStackException
     */
    public ActiveOperand popActiveOperand() {
        return operands.pop();
    }

    public ActiveOperand peekActiveOperand() {
        return operands.peek();
    }

    public ActiveOperand getActiveOperand(String sName) {
        return vars.get(sName);
    }

    /**
     * Assigning an existing name replaces its operand, and getActiveOperand returns null for a
     * name never assigned.
     */
    public void putActiveOperand(String sName, ActiveOperand ao) {
        vars.put(sName, ao);
    }
}
