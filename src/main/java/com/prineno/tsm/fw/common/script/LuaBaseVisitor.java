/*
 * Default ANTLR visitor for the Lua grammar, in which every visit method only calls visitChildren.
 * By AbstractParseTreeVisitor's defaults, that visits the node's children in order and returns the
 * last child's result, or null for a node with no children. Subclasses override just the rules
 * they handle and inherit this walk for the rest. JavaLuaVisitor relies on it to reach statements
 * inside blocks, and to reach expressions it does not handle itself.
 */
package com.prineno.tsm.fw.common.script;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * T is the result type of every visit; JavaLuaVisitor fixes it to String.
 */
public class LuaBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements LuaVisitor<T> {
    @Override
    public T visitAssign(@NotNull LuaParser.AssignContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitChunk(@NotNull LuaParser.ChunkContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLaststat(@NotNull LuaParser.LaststatContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParam(@NotNull LuaParser.ParamContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * JavaLuaVisitor overrides neither visitArgs nor visitExp, so argument lists and expressions
     * fall through to this generic walk.
     */
    @Override
    public T visitArgs(@NotNull LuaParser.ArgsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitVar(@NotNull LuaParser.VarContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExplist1(@NotNull LuaParser.Explist1Context ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParamList(@NotNull LuaParser.ParamListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParlist1(@NotNull LuaParser.Parlist1Context ctx) {
        return visitChildren(ctx);
    }

    /**
     * JavaLuaVisitor does not override this, so each statement of a block, including the bodies of
     * if and elseif, reaches its visitStat through here in source order.
     */
    @Override
    public T visitBlock(@NotNull LuaParser.BlockContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMobj(@NotNull LuaParser.MobjContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTableconstructor(@NotNull LuaParser.TableconstructorContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFunction(@NotNull LuaParser.FunctionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMexp(@NotNull LuaParser.MexpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFieldsep(@NotNull LuaParser.FieldsepContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFunc(@NotNull LuaParser.FuncContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitInstance(@NotNull LuaParser.InstanceContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitVarSuffix(@NotNull LuaParser.VarSuffixContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIfexp(@NotNull LuaParser.IfexpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitElseexp(@NotNull LuaParser.ElseexpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNamelist(@NotNull LuaParser.NamelistContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMparam(@NotNull LuaParser.MparamContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNumber(@NotNull LuaParser.NumberContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitVarOrExp(@NotNull LuaParser.VarOrExpContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * JavaLuaVisitor reads the operator through the binop node's getText, so this method does not
     * run for operators handled in visitMparam.
     */
    @Override
    public T visitBinop(@NotNull LuaParser.BinopContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitStat(@NotNull LuaParser.StatContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitField(@NotNull LuaParser.FieldContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExp(@NotNull LuaParser.ExpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFuncbody(@NotNull LuaParser.FuncbodyContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPrefixexp(@NotNull LuaParser.PrefixexpContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUnop(@NotNull LuaParser.UnopContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFieldlist(@NotNull LuaParser.FieldlistContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNameAndArgs(@NotNull LuaParser.NameAndArgsContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitString(@NotNull LuaParser.StringContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitObj(@NotNull LuaParser.ObjContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitElseifexp(@NotNull LuaParser.ElseifexpContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Overridden by JavaLuaVisitor to open a new instruction list before the body is walked.
     */
    @Override
    public T visitCustomfunc(@NotNull LuaParser.CustomfuncContext ctx) {
        return visitChildren(ctx);
    }
}
