/*
 * Parses Lua source with an ANTLR lexer and parser, walks the tree with a JavaLuaVisitor that
 * collects global variables and functions, and then runs named script functions through an
 * AbstractMachine built from that function map. GetInstance hands out a shared instance that first
 * registers four Java classes by name in the static ObjectManager, which every Script instance
 * shares. LoadFile or LoadMemory must succeed before GetStrNode, GetIntNode, PrintIR, any
 * InvokeFunc or compute, because those use m_Visitor, which is null until a load. Each load
 * replaces the visitor, so globals and functions come only from the most recent script.
 */
package com.prineno.tsm.fw.common.script;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.antlr.v4.runtime.ANTLRFileStream;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public class Script {

    /**
     * Static, so names registered here are seen by every Script instance and survive FreeInstance.
     */
    static ObjectManager m_Obj = new ObjectManager();
    static Script m_Script = null;
    protected String m_sFileName;
    protected JavaLuaVisitor m_Visitor;

    /**
     * Builds the shared instance on first call and registers the four classes; the boolean results
     * of those registrations are ignored.
     */
    public static Script GetInstance () {
        if (m_Script == null) {
            m_Script = new Script ();
            m_Script.RegitorObj("Vector", Vector.class);
            m_Script.RegitorObj("GP", GP.class);
            m_Script.RegitorObj("DesUtil", DesUtil.class);
            m_Script.RegitorObj("StringUtil", StringUtil.class);
        }
        return m_Script;
    }
    /**
     * Only drops the shared reference; the next GetInstance builds a new Script and registers the
     * names again into the same m_Obj.
     */
    public static void FreeInstance () {
        m_Script = null;
    }
    public Script () {
        m_sFileName = "";
        m_Visitor = null;
    }

    public boolean         RegitorObj (String sObjName, Class<?> cObj) {
        return  m_Obj.RegiterObject(sObjName, cObj);
    }

    public Class<?>        GetObj (String sObjName) {
        return  m_Obj.GetObject(sObjName);
    }

    /**
     * Returns -1 both when the global is absent or empty and when its text is not a decimal int,
     * so "42" gives 42 but "abc" or "0x10" give -1, and a stored "-1" looks like a missing value.
     */
    public int              GetIntNode (String sName) {
        String  sValue = GetStrNode (sName);
        if (sValue.isEmpty()) {
            return  -1;
        }
        int nValue = -1;
        try {
            nValue = Integer.parseInt(sValue);
        }
        catch (Exception E){
        }
        return nValue;
    }

    /**
     * Scans the visitor's global list in order and returns the first entry whose name matches, or
     * "" when none does.
     */
    public String           GetStrNode (String sName) {
        List<KeyValue> lst = m_Visitor.GetGloalVar();
        for (KeyValue kv: lst)  {
            if (kv.GetName().equals(sName)) {
                return kv.GetValue();
            }
        }
        return "";
    }
    /**
     * Returns false for a null stream and for any exception, which is printed. An exception before
     * the new visitor is assigned keeps the previous script's visitor, while one thrown during
     * visit leaves the new, partly filled visitor in place.
     */
    public boolean         LoadMemory (InputStream in) {
        boolean   bLoaded = false;
        if (null == in) {
            return false;
        }
        try {
            ANTLRInputStream input = new ANTLRInputStream(in);
            LuaLexer lexer = new LuaLexer(input);
            CommonTokenStream tokens = new CommonTokenStream(lexer);
            LuaParser parser = new LuaParser(tokens);
            ParseTree tree=parser.chunk();
            if (m_Visitor != null) {
                m_Visitor = null;
            }
            m_Visitor = new JavaLuaVisitor();
            m_Visitor.visit(tree);
            bLoaded = true;
        }
        catch (Exception E){
            E.printStackTrace();
        }

        return  bLoaded;
    }

    /**
     * Same pipeline as LoadMemory but reads the named file; an empty name returns false, and a
     * null name throws NullPointerException because the check runs outside the try.
     */
    public boolean         LoadFile (String sFileName) {
        boolean   bLoaded = false;
        if (sFileName.isEmpty()) {
            return false;
        }
        try {
            ANTLRFileStream input = new ANTLRFileStream(sFileName);
            LuaLexer lexer = new LuaLexer(input);
            CommonTokenStream tokens = new CommonTokenStream(lexer);
            LuaParser parser = new LuaParser(tokens);
            ParseTree tree=parser.chunk();
            if (m_Visitor != null) {
                m_Visitor = null;
            }
            m_Visitor = new JavaLuaVisitor();
            m_Visitor.visit(tree);
            bLoaded = true;
        }
        catch (Exception E){
            E.printStackTrace();
        }

        return  bLoaded;
    }

    public void PrintIR () {
        m_Visitor.TestFuncMap();
    }

    /**
     * Unlike the other overloads, this one hands every global whose value text is empty to the
     * machine as an object before computing, so object-valued globals are visible only through
     * this call.
     */
    public Vector   InvokeFunc (String sFunction, String sParam) {
        m_Obj.GetObject("Vector");
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, sParam);
        List<KeyValue> lt = m_Visitor. getM_gloalVarList();
        Iterator<KeyValue> iterE=lt.iterator();
        while(iterE.hasNext()){
            KeyValue kv =iterE.next();
            // globals without a plain value are passed to the machine as objects
            if (kv.GetValue().isEmpty()) {
                am.AddGloabObject(kv.GetName(), kv.getObj());
            }
        }
        am.compute();

        return GetResult( am.GetReuslt() );
    }

    /**
     * Globals are not passed to the machine here; only the function map, name and parameter are.
     */
    public  Vector  InvokeFunc (String sFunction, Object Param) {
        Vector vRetList = null;
        m_Obj.GetObject("Vector");
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, Param);
        am.compute();
        vRetList   = GetResult( am.GetReuslt() );
        return vRetList;
    }

    public  Vector  InvokeFunc (String sFunction, Object Param, Integer nGroup, Integer nType) {
        Vector vRetList = null;
        m_Obj.GetObject("Vector");
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, Param, nGroup, nType);
        am.compute();
        vRetList   = GetResult( am.GetReuslt() );
        return vRetList;
    }

    /**
     * Normalizes the machine result: a Vector is returned as is, a String or other non-null object
     * is wrapped in a one-element Vector, and an Integer is turned into decimal text first, so 7
     * becomes "7". A null result yields null, which every InvokeFunc and compute pass on to their
     * callers.
     */
    protected Vector GetResult (Object obj) {
        Vector vct  = null;
        if (obj instanceof Vector  ) {
            vct =  (Vector) obj;
        }
        else if (obj instanceof  String) {
            String sStr = (String) obj;
            vct = new Vector(1);
            vct.add(sStr);
        }
        else if (obj instanceof Integer) {
            Integer nNum = (Integer) obj;
            String sStr = String.format("%d", nNum);
            vct = new Vector(1);
            vct.add(sStr);
        }
        else if (obj != null) {
            vct = new Vector(1);
            vct.add(obj);
        }
        return  vct;
    }

    public Vector   InvokeFunc (String sFunction, String [] args) {
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, args);
        am.compute();
        return GetResult( am.GetReuslt() );
    }

    public Vector   InvokeFunc (String sFunction, String sParam, String sParam2) {
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, sParam, sParam2);
        am.compute();
        return GetResult( am.GetReuslt() );
    }

    public Vector   InvokeFunc (String sFunction, String sParam, String sParam2, Vector vParam) {
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, sParam, sParam2, vParam);
        am.compute();
        return GetResult( am.GetReuslt() );
    }

    public Vector   InvokeFunc (String sFunction, String sParam, String sParam2, String vParam) {
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap(), sFunction, sParam, sParam2, vParam);
        am.compute();
        return GetResult( am.GetReuslt() );
    }

    /**
     * Runs the machine with the function map only, without naming a function or parameters.
     */
    public Vector   compute () {
        AbstractMachine am = new AbstractMachine(m_Visitor.GetFunctionMap());
        am.compute();
        return GetResult( am.GetReuslt() );
    }
}
