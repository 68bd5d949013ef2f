/*
 * Turns a statement list into a flow graph of region nodes. buildGraph seeds the graph with an
 * entry region, visits the statements through a ProcessHandles context, calls recordIndices and
 * then analyzes the graph. Each enter overload routes a node type to a visit method that builds a
 * region from index arrays the context resolves and pushes a graph node for it. If and loop nodes
 * open a list frame around their bodies, and labels and gotos attach to the frame their name
 * resolves to.
 */
package app.flow;

import expr.IfStatement;
import expr.Conditional;
import expr.CastExpr;
import expr.BaseExpr2;
import expr.NullExpr3;
import expr.DoWhileStatement;
import expr.AssignExpr;
import expr.Expression;
import expr.Identifier;
import expr.NameNode;
import expr.Node2;
import expr.NullExpr2;
import expr.WrapperExpr2;
import alloc.NodeList2;

import java.util.List;

// Structures statements into a flow graph of regions.
public class Structurer<C extends VisitContext> extends ScopeVisitor2<C> {
    
    /**
     * Looks up dest's slot in the context's sink and has the context resolve src against that
     * slot; the first returned array becomes the block's sources and the second its targets.
     */
    private void addBlock(BaseExpr2 dest, Expression src, Node2 stmt, VisitContext ctx) {
        NodeList2 d = ctx.sink;
        int slot = d.indexOf(dest);
        int[][] p = ((ProcessHandles) ctx).resolveRanges(src, slot);
        BlockRegion r = new BlockRegion(p[0], p[1], stmt);
        FlowNode b = ctx.graph.newBlockNode(r);
        ctx.pushGraphNode(b);
    }
    
    // Builds a flow graph from the statements.
    public FlowGraph buildGraph(List statements, NodeList2 srcNodes) {
        // The entry region wraps a fresh NullExpr2, so isEntry and isStructured are true for it.
        FlowGraph g = new FlowGraph(new RegionNode(new NullExpr2()));
        ProcessHandles ctx = new ProcessHandles(g, srcNodes);
        visitStatements(statements, ctx);
        // The cast to C is unchecked under erasure, so no check happens at this call.
        recordIndices(statements, (C) ctx);
        analyzeGraph(g, srcNodes);
        return g;
    }
    
    // Hook called once the statements are structured, with the context
    // that indexed them; subclasses read the slots the context allocated.
    protected void recordIndices(List statements, C table) {
    }
    
    /**
     * The frame named by label decides the wiring: with def true the node is deferred on that
     * frame's parent, otherwise its successor is the frame's loopNode. The frame opened by
     * pushList is closed by the final popFrame, with the resolved frame finished in between.
     */
    protected void addSimpleRegion(RegionNode srcRegion, String label, boolean def, VisitContext ctx) {
        GraphNode b = ctx.graph.newSimpleNode(srcRegion);
        Frame o = this.resolveFrame(label, ctx);
        ctx.pushGraphNode(b);
        ctx.currentFrame().lastNode = null;
        if (def) o.parent.deferNode(b);
        else b.setSuccessor(o.loopNode);
        ctx.pushList(b, true);
        finishFrame(o, ctx);
        ctx.popFrame();
    }
    
    protected void addPlainRegion(RegionNode src, VisitContext ctx) {
        GraphNode b = ctx.graph.newSimpleNode(src);
        // Plain regions hang off the graph entry and finish the root frame rather than a labelled
        // one.
        b.setEntry(ctx.graph.getEntry());
        ctx.pushGraphNode(b);
        ctx.currentFrame().lastNode = null;
        ctx.pushList(b, true);
        finishFrame(ctx.rootFrame(), ctx);
        ctx.popFrame();
    }
    
    public boolean visitSequence(AssignExpr a, VisitContext ctx) {
        addBlock((BaseExpr2) a.getTarget(), a.getValue(), a, ctx);
        // Recorded after addBlock, so the slot lookup there sees the sink before this assignment
        // is added.
        ctx.sink.record(a, a.getTarget());
        return false;
    }
    
    public boolean visitLabel(Identifier id, VisitContext ctx) {
        // Labels pass def as true, so their node is deferred on the parent of the frame the name
        // resolves to; gotos pass false and link to that frame's loopNode.
        addSimpleRegion(new SimpleRegion(id), id.getName(), true, ctx);
        return false;
    }
    
    public boolean visitGoto(NameNode g, VisitContext ctx) {
        addSimpleRegion(new SimpleRegion(g), g.getName(), false, ctx);
        return false;
    }
    
    public boolean visitEntry(NullExpr2 n, VisitContext ctx) {
        addPlainRegion(new SimpleRegion(n), ctx);
        return false;
    }
    
    /**
     * Exits build no region here; the node is handed to the context with submit.
     */
    public boolean visitExit(WrapperExpr2 w, VisitContext ctx) {
        ((ProcessHandles) ctx).submit(w);
        return false;
    }
    
    public boolean visitIf(IfStatement s, VisitContext ctx) {
        GraphNode b;
        IfRegion  r;
        int[][] p = ((ProcessHandles) ctx).resolveAll((Node2) s.getCondition());
        r = new IfRegion(p[0], p[1], s);
        b = ctx.graph.newControlNode(BlockKind.IF, r);
        ctx.pushGraphNode(b);
        ctx.pushList(b, true);
        visitBlockStmt(s.getThenStatement(), ctx);
        Conditional cond = s.getElseStatement();
        // Without an else, the then frame is closed by the final popFrame; with one, it is closed
        // here, a false-branch frame is opened for the else, and the final popFrame closes that.
        if (cond != null) {
            ctx.popFrame();
            ctx.pushList(b, false);
            // The else part goes through full visitor dispatch, while the then part is only
            // submitted to the context.
            visit(cond, (C) ctx);
        }
        ctx.popFrame();
        return false;
    }
    
    public boolean visitJump(NullExpr3 v, VisitContext ctx) {
        addPlainRegion(new SimpleRegion(v), ctx);
        return false;
    }
    
    public boolean visitSwitch(CastExpr s, VisitContext ctx) {
        if (s.getArgument() != null)
            addBlock(s.getTarget(), s.getArgument(), s, ctx);
        return false;
    }
    
    public boolean visitLoop(DoWhileStatement s, VisitContext ctx) {
        LoopRegion r;
        GraphNode b;
        int[][] p = ((ProcessHandles) ctx).resolveAll((Node2) s.getCondition());
        r = new LoopRegion(p[0], p[1], s);
        b = ctx.graph.newControlNode(BlockKind.LOOP, r);
        ctx.pushGraphNode(b);
        ctx.pushList(b, true);
        String name = s.getLabel();
        // The label is registered for the loop's own frame before the body is handled, so the
        // frame is known under that name during the body.
        if (name != null)
            ctx.registerLabel(name, ctx.currentFrame());
        visitBlockStmt(s.getBody(), ctx);
        ctx.currentFrame().updateLast(ctx.currentFrame().loopNode);
        ctx.popFrame();
        return false;
    }
    
    protected boolean visitBlockStmt(Node2 stmt, VisitContext ctx) {
        ((ProcessHandles) ctx).submit((Node2) stmt);
        return false;
    }
    
    // Hooks
    @Override
    protected void jumpTo(Operand regionObj, VisitContext regionCtx) {
        addPlainRegion((RegionNode) regionObj, (VisitContext) regionCtx);
    }
    
    @Override
    protected void branchTo(Operand regionObj, String label, boolean jump, VisitContext regionCtx) {
        // jump is passed as def, so true defers the node and false links it to the frame's
        // loopNode.
        addSimpleRegion((RegionNode) regionObj, label, jump, (VisitContext) regionCtx);
    }
    
    @Override
    protected boolean matchesExpression(Expression stmt, C regionCtx) {
        return visitBlockStmt(stmt, (VisitContext) regionCtx);
    }
    
    // Statement visitors
    @Override
    public boolean enter(DoWhileStatement stmt, C regionCtx) {
        // Each enter overload casts the context to VisitContext and returns its visit method's
        // result, which is always false.
        return visitLoop(stmt, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(CastExpr s, C regionCtx) {
        return visitSwitch(s, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(NullExpr3 obj, C regionCtx) {
        return visitJump(obj, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(IfStatement stmt, C regionCtx) {
        return visitIf(stmt, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(WrapperExpr2 obj, C regionCtx) {
        return visitExit(obj, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(NullExpr2 node, C regionCtx) {
        return visitEntry(node, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(NameNode node, C regionCtx) {
        return visitGoto(node, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(Identifier node, C regionCtx) {
        return visitLabel(node, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean enter(AssignExpr a, C regionCtx) {
        return visitSequence(a, (VisitContext) regionCtx);
    }
    
}
