/*
 * Walks an ANTLR parse tree of a Lua-like script and emits a flat list of opcode-named Instruction
 * objects for each function, then hands the collected map to AbstractMachine to run. Top-level
 * code goes into a list that is later keyed "gVar". Each custom function starts a fresh list whose
 * sequence numbers begin at zero. The visit methods share mutable state: the current list m_gVar,
 * the next sequence number, a pending call (m_sFuncName, m_nParamSize) and a pending operator
 * (m_sOperFlag) that the next emitted operand consumes. Jumps are emitted without a target and
 * patched once the target number is known.
 */
package com.prineno.tsm.fw.common.script;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.antlr.v4.runtime.misc.NotNull;

public class JavaLuaVisitor extends LuaBaseVisitor<String> {
    protected StatVst m_StatVst = new StatVst();
    /**
     * A list is registered here as soon as its function starts, so later appends through m_gVar
     * show up in the map without another put.
     */
    protected Map<String, List<Instruction>> m_FunctionMap = new HashMap<String, List<Instruction>>();
    /**
     * Sequence number the next instruction receives; jump targets are these numbers, and it
     * restarts at 0 for each custom function.
     */
    protected int m_nSeqNum = 0;
    /**
     * Function being compiled: empty before the first custom function, "gVar" at the moment the
     * top-level list is saved, then that function's name. SetVar and SetGloalInstruction use it to
     * tell top level from function bodies.
     */
    protected String m_sFunctionName = "";
    /**
     * Pending call recorded by visitFunc; visitMobj emits it if still set, and both reset it to
     * empty and 0.
     */
    protected int m_nParamSize = 0;
    protected String m_sFuncName = "";
    /**
     * Instruction name of a binary operator waiting to be emitted after the next operand; empty
     * means none is pending.
     */
    protected String m_sOperFlag = "";
    protected int m_sFuncDepth = 0;
    /**
     * List currently receiving instructions; it is swapped for a new one at each custom function.
     */
    protected List<Instruction> m_gVar = new LinkedList<Instruction>();
    protected int m_nStep = 0;
    /**
     * When set, visitStat patches the latest jz on reaching a statement whose depth is below
     * m_nDepth.
     */
    protected boolean m_bJz = false;
    protected int m_nDepth = 0;
    protected int m_nMexpSize = 0;
    /**
     * Variables assigned at top level, which SetGloalInstruction copies into function bodies.
     */
    protected List<KeyValue> m_gloalVarList = new LinkedList<KeyValue>();
    /**
     * Names already available inside the current function; cleared at each custom function.
     */
    protected List<KeyValue> m_localVarList = new LinkedList<KeyValue>();


    /**
     * Both getters return the live list itself, so callers see variables added after the call.
     */
    public List<KeyValue> getM_gloalVarList() {
        return m_gloalVarList;
    }

    public List<KeyValue> GetGloalVar() {
        return m_gloalVarList;
    }

    /**
     * Points the most recent "jz" instruction at the current sequence number.
     */
    protected void SetJz() {
        // The scan runs from the last element toward the head, and the patched target is the
        // number the next emitted instruction will get.
        int nSize = m_gVar.size() - 1;
        for (int nItem = nSize; nItem > 0; nItem--) {
            ListIterator<Instruction> itr = m_gVar.listIterator(nItem);
            Instruction ins = itr.next();
            if (ins.getNam() == "jz") {
                ins.oprand1 = String.valueOf(m_nSeqNum);
                break;
            }
        }
    }


    /**
     * This overload always emits a constant load; Java picks it for non-String arguments such as
     * the object from KeyValue.getObj().
     */
    protected Instruction SetInstruction(Object sData) {
        return new Instruction(m_nSeqNum++, "ldc", sData);
    }

    /**
     * Text accepted by CheckType.isNumeric or isString becomes a constant load "ldc"; any other
     * text is treated as a variable name and loaded with "ldv". For example, a NAME token such as
     * total that neither check accepts becomes ldv total.
     */
    protected Instruction SetInstruction(String sData) {
        Instruction in;
        if (CheckType.isNumeric(sData)) {
            in = new Instruction(m_nSeqNum++, "ldc", sData);
        } else if (CheckType.isString(sData)) {
            in = new Instruction(m_nSeqNum++, "ldc", sData);
        } else {
            in = new Instruction(m_nSeqNum++, "ldv", sData);
        }
        return in;
    }

    /**
     * Going through GetFunctionMap means a script with no custom functions still hands over its
     * top-level list under "gVar".
     */
    public void Complier() {
        AbstractMachine am = new AbstractMachine(GetFunctionMap());
        am.compute();
    }

    /**
     * A script without functions has its top-level list stored under "gVar" here, as a function
     * definition would have done.
     */
    public Map<String, List<Instruction>> GetFunctionMap() {
        if (!m_FunctionMap.containsKey("gVar")) {
            m_FunctionMap.put("gVar", m_gVar);
        }
        return m_FunctionMap;
    }

    @Override
    public String visitChunk(@NotNull LuaParser.ChunkContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public String visitStat(@NotNull LuaParser.StatContext ctx) {
        // leaving a deeper block patches the pending jz
        if (m_bJz && ctx.depth() < m_nDepth) {
            m_nStep = 0;
            m_bJz = false;
            SetJz();
        }

        return visitChildren(ctx);
    }

    @Override
    public String visitVar(@NotNull LuaParser.VarContext ctx) {

        return visitChildren(ctx);
    }

    @Override
    public String visitNumber(@NotNull LuaParser.NumberContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public String visitPrefixexp(@NotNull LuaParser.PrefixexpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public String visitMparam(@NotNull LuaParser.MparamContext ctx) {
        // The value computed so far is assigned to eax and loaded again before the right operand.
        // For example, a + b gives ldv a, asn eax, ldv eax, ldv b, then the operator instruction.
        m_gVar.add(new Instruction(m_nSeqNum++, "asn", "eax"));
        m_gVar.add(new Instruction(m_nSeqNum++, "ldv", "eax"));
        String sOperFlags = ctx.binop().getText();
        m_sOperFlag = CheckType.Getinstruction(sOperFlags);
        visitParam(ctx.param());
        // Clearing here covers a right side that emitted no operand to consume the flag.
        m_sOperFlag = "";
        return "";
    }

    @Override
    public String visitParam(@NotNull LuaParser.ParamContext ctx) {
        String sParam = "";
        if (ctx.NAME() != null) {
            sParam = ctx.NAME().getText();
        }
        if (ctx.INT() != null) {
            sParam = ctx.INT().getText();
        }
        if (ctx.string() != null) {
            sParam = ctx.string().getText();
        }
        if (!sParam.isEmpty()) {
            // Inside a function, a global's first use emits a copy of its value before this load.
            SetGloalInstruction(sParam);
            m_gVar.add(SetInstruction(sParam));
            // The operator goes after its right operand, giving postfix order; clearing it keeps
            // later operands in the same param from repeating it.
            if (m_sOperFlag != null && !m_sOperFlag.equals("")) {
                m_gVar.add(new Instruction(m_nSeqNum++, m_sOperFlag, ""));
                m_sOperFlag = "";
            }
        }
        if (ctx.func() != null) {
            visitFunc(ctx.func());
        }
        // Chained operators are applied left to right, each mparam folding onto the result so far.
        int nSubOper = ctx.mparam().size();
        for (int nItem = 0; nItem < nSubOper; nItem++) {
            visitMparam(ctx.mparam(nItem));
        }
        return "";
    }


    @Override
    public String visitFunc(LuaParser.FuncContext ctx) {

        int nSubOper;
        m_sFuncDepth++;
        String sClassName = ctx.NAME(0).getText();
        String sFuncName;
        // A single name is a plain function; two names become "Class:method", so obj and get give
        // "obj:get".
        if (ctx.NAME(1) == null) {
            sFuncName = sClassName;
        } else {
            sFuncName = ctx.NAME(1).getText();
            sFuncName = sClassName + ":" + sFuncName;
        }
        m_sFuncName = sFuncName;
        m_nParamSize = ctx.paramList().param().size();

        // The caller's pending operator is held back so the argument loads don't consume it, and
        // is emitted after the call instead, making the call result its right operand.
        String sOperFlags = m_sOperFlag;
        m_sOperFlag = "";
        nSubOper = ctx.paramList().param().size();
        for (int nItem = 0; nItem < nSubOper; nItem++) {
            visitParam(ctx.paramList().param(nItem));
        }
        // StringUtil calls and plain functions get no receiver load; a method call loads the
        // object named by the first name just before "call".
        if (!sClassName.equals("StringUtil")) {
            if (!sClassName.equals(sFuncName)) {
                m_gVar.add(new Instruction(m_nSeqNum++, "ldv", sClassName));
            } else {
                Script inst = Script.GetInstance();
                if (inst.GetObj(sFuncName) == null) {

                }
            }
        }
        // The second operand is the argument count, so obj:get(a, b) emits ldv a, ldv b, ldv obj,
        // call obj:get 2.
        Instruction is = new Instruction(m_nSeqNum++, "call", sFuncName, String.valueOf(ctx.paramList().param().size()));
        m_gVar.add(is);

        if (!sOperFlags.equals("")) {
            m_gVar.add(new Instruction(m_nSeqNum++, sOperFlags, ""));
            m_sOperFlag = "";
        }

        // Trailing operators fold onto the call result, as in visitParam.
        nSubOper = ctx.mparam().size();
        for (int nItem = 0; nItem < nSubOper; nItem++) {
            m_sFuncName = "";
            m_nParamSize = 0;
            visitMparam(ctx.mparam(nItem));
        }
        m_sFuncName = "";
        m_nParamSize = 0;
        m_sFuncDepth = 0;
        return "";
    }

    protected void SetVar(KeyValue ao, String sName) {
        // An empty name or "gVar" means top-level code, so the pair goes to the globals; any other
        // name makes it local to the current function.
        if (sName.equals("gVar") || sName.length() == 0) {
            m_gloalVarList.add(ao);
        } else {
            m_localVarList.add(ao);
        }
    }

    /**
     * Inside a function, the first use of a global name that is not yet local emits a load of the
     * global's recorded value plus an "asn" to the same name, then marks the name local so later
     * uses skip the copy. With global n = 5 and a function that uses n twice, only the first use
     * emits ldc 5, asn n.
     */
    protected void SetGloalInstruction(String sVarName) {
        System.out.println("set g ins : " + sVarName);
        // At top level nothing is copied.
        if (m_sFunctionName.equals("gVar") || m_sFunctionName.length() <= 0) {
            return;
        }

        for (int nItem = 0; nItem < m_localVarList.size(); nItem++) {
            KeyValue ao = m_localVarList.get(nItem);
            if (sVarName.equals(ao.GetName())) {
                return;
            }
        }

        for (int nItem = 0; nItem < m_gloalVarList.size(); nItem++) {
            KeyValue ao = m_gloalVarList.get(nItem);
            System.out.println("Gloal : " + ao.GetName());
            if (sVarName.equals(ao.GetName())) {
                Instruction num;
                // A non-empty string value wins; an empty one means the pair holds an object,
                // which the Object overload loads as a constant.
                if (!ao.GetValue().isEmpty()) {
                    num = SetInstruction(ao.GetValue());
                } else {
                    num = SetInstruction(ao.getObj());
                }
                Instruction inst = new Instruction(m_nSeqNum++, "asn", ao.GetName());
                m_gVar.add(num);
                m_gVar.add(inst);
                m_localVarList.add(ao);
                break;
            }
        }
    }

    @Override
    public String visitAssign(@NotNull LuaParser.AssignContext ctx) {
        String sKey = ctx.NAME().getText();
        // Only literal and object-creating right sides are recorded as variables; any other right
        // side still gets its code emitted below.
        if (ctx.param() != null) {
            if (ctx.param().INT() != null) {
                SetVar(new KeyValue(sKey, ctx.param().INT().getText()), m_sFunctionName);
            }
            if (ctx.param().string() != null) {
                SetVar(new KeyValue(sKey, ctx.param().string().getText()), m_sFunctionName);
            }
            // The object is created only while no function list has been registered, that is,
            // before the first custom function or GetFunctionMap call. The class is looked up in
            // Script's registry by the first name of the call.
            if (ctx.param().func() != null && m_FunctionMap.size() == 0) {
                System.out.println("funcname : " + m_sFuncName);
                Script inst = Script.GetInstance();
                String sFunc = ctx.param().func().NAME(0).toString();
                if (inst.GetObj(sFunc) != null) {
                    try {
                        SetVar(new KeyValue(sKey, inst.GetObj(sFunc).newInstance()), m_sFunctionName);
                    } catch (InstantiationException e) {
                        // A reflection failure is printed, and the variable is then not recorded.
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The children emit the value first, then "asn" stores it, so x = 3 emits ldc 3, asn x.
        visitChildren(ctx);
        Instruction inst = new Instruction(m_nSeqNum++, "asn", sKey);
        m_gVar.add(inst);
        return "";
    }

    @Override
    public String visitMobj(@NotNull LuaParser.MobjContext ctx) {
        // As in visitMparam, the running value is saved to eax and reloaded.
        m_gVar.add(new Instruction(m_nSeqNum++, "asn", "eax"));
        m_gVar.add(new Instruction(m_nSeqNum++, "ldv", "eax"));
        if (!m_sFuncName.equals("")) {
            // A plain name such as foo has no colon, so the whole name is loaded as the receiver.
            String[] sStrs = m_sFuncName.split(":");
            if (!sStrs[0].equals("StringUtil")) {
                m_gVar.add(new Instruction(m_nSeqNum++, "ldv", sStrs[0]));
            }
            Instruction is = new Instruction(m_nSeqNum++, "call", m_sFuncName, String.valueOf(m_nParamSize));
            m_gVar.add(is);
            m_sFuncName = "";
            m_nParamSize = 0;
        }
        String sOperFlags = ctx.binop().getText();
        m_sOperFlag = CheckType.Getinstruction(sOperFlags);
        visitChildren(ctx);
        m_sOperFlag = "";
        return "";
    }


    @Override
    public String visitCustomfunc(@NotNull LuaParser.CustomfuncContext ctx) {

        // Sequence numbers restart at 0, so jump targets index within this function's own list.
        m_nSeqNum = 0;
        m_localVarList.clear();
        // The list built so far is saved under the previous function's name, or under "gVar" when
        // this is the first function.
        if (m_sFunctionName.isEmpty()) {
            m_sFunctionName = "gVar";
        }
        m_FunctionMap.put(m_sFunctionName, m_gVar);
        m_gVar = new LinkedList<Instruction>();
        m_sFunctionName = ctx.NAME().getText();
        m_FunctionMap.put(m_sFunctionName, m_gVar);

        int nParamSize = ctx.funcbody().paramList().param().size(); // 形参的数量
        for (int nItem = 0; nItem < nParamSize; nItem++) {
            String sName = ctx.funcbody().paramList().param(nItem).NAME().toString();
            // Each parameter gets an empty constant assigned to its name at entry.
            m_gVar.add(new Instruction(m_nSeqNum++, "ldc", ""));
            m_gVar.add(new Instruction(m_nSeqNum++, "asn", sName));
        }
        return visitChildren(ctx);
    }

    @Override
    public String visitLaststat(@NotNull LuaParser.LaststatContext ctx) {
        // The "ret" follows whatever the return expression emitted.
        visitChildren(ctx);
        Instruction ret = new Instruction(m_nSeqNum++, "ret", "");
        m_gVar.add(ret);
        return "";
    }

    /**
     * With one instruction per test and block, if x then A elseif y then B else C end becomes: 0
     * ldv x, 1 jz to 4, 2 A, 3 jmp to 9, 4 ldv y, 5 jz to 8, 6 B, 7 jmp to 9, 8 C, and the code
     * after the statement starts at 9.
     */
    @Override
    public String visitIfexp(@NotNull LuaParser.IfexpContext ctx) {
        visitMexp(ctx.mexp());
        Instruction jz = new Instruction(m_nSeqNum++, "jz");
        m_gVar.add(jz);
        visitBlock(ctx.block());
        Instruction jmp = new Instruction(m_nSeqNum++, "jmp");
        m_gVar.add(jmp);

        String sSeq = String.valueOf(m_nSeqNum);
        // The first jz lands just past the then-block's jmp, where the first elseif test or the
        // else block begins.
        jz.oprand1 = sSeq;
        int nElseIfSize = ctx.elseifexp().size();
        Instruction[] jzs = new Instruction[nElseIfSize];
        Instruction[] jms = new Instruction[nElseIfSize];
        int nItem;
        for (nItem = 0; nItem < nElseIfSize; nItem++) {
            // Each later elseif points the previous elseif's jz at the start of its own test.
            if (nItem != 0) {
                sSeq = String.valueOf(m_nSeqNum);
                jzs[nItem - 1].oprand1 = sSeq;
            }
            visitMexp(ctx.elseifexp(nItem).mexp());
            jzs[nItem] = new Instruction(m_nSeqNum++, "jz");
            m_gVar.add(jzs[nItem]);
            visitBlock(ctx.elseifexp(nItem).block());
            jms[nItem] = new Instruction(m_nSeqNum++, "jmp");
            m_gVar.add(jms[nItem]);
        }
        // The last elseif's jz lands on the else block, or after the last elseif.
        if (nElseIfSize > 0) {
            jzs[nElseIfSize - 1].oprand1 = String.valueOf(m_nSeqNum);
        }


        if (ctx.elseexp() != null) {
            visitBlock(ctx.elseexp().block());
        }
        // All the jmps end up at the first instruction after the whole statement.
        for (nItem = 0; nItem < nElseIfSize; nItem++) {
            sSeq = String.valueOf(m_nSeqNum);
            jms[nItem].oprand1 = sSeq;
        }
        sSeq = String.valueOf(m_nSeqNum);
        jmp.oprand1 = sSeq;

        return "";
    }

    @Override
    public String visitMexp(@NotNull LuaParser.MexpContext ctx) {
        visitChildren(ctx);
        return "";
    }

    public void TestMap() {
        TestFuncMap();
    }

    /**
     * Prints each function name followed by its instructions; HashMap iteration gives no fixed
     * order of functions.
     */
    public void TestFuncMap() {
        for (Map.Entry<String, List<Instruction>> entry : m_FunctionMap.entrySet()) {
            System.out.println(entry.getKey());
            for (Instruction ins : entry.getValue()) {
                System.out.println(ins.toString());
            }
        }
    }


}
