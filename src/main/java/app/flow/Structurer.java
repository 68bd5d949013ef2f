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
public class Structurer extends ScopeVisitor2 {
    
    private void addBlock(BaseExpr2 dest, Expression src, Node2 stmt, VisitContext ctx) {
        SlotDict d = ctx.sink;
        int[] slots = d.slotsOf(dest);
        int[][] p = ctx.bindRanges(src, slots);
        BlockRegion r = new BlockRegion(p[0], p[1], stmt);
        GraphNode b = ctx.graph.newBlockNode(r);
        ctx.pushGraphNode(b);
    }
    
    // Builds a flow graph from the statements.
    public FlowGraph buildGraph(List statements, NodeList2 srcNodes) {
        FlowGraph g = new FlowGraph(new RegionNode(new NullExpr2()));
        VisitContext ctx = new VisitContext(g, srcNodes);
        visitStatements(statements, ctx);
        analyzeGraph(g, srcNodes);
        return g;
    }
    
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
        b.setEntry(ctx.graph.getEntry());
        ctx.pushGraphNode(b);
        ctx.currentFrame().lastNode = null;
        ctx.pushList(b, true);
        finishFrame(ctx.rootFrame(), ctx);
        ctx.popFrame();
    }
    
    public boolean visitSequence(AssignExpr a, VisitContext ctx) {
        addBlock(a.getTarget(), a.getValue(), a, ctx);
        ctx.sink.record(a, a.getTarget());
        return false;
    }
    
    public boolean visitLabel(Identifier id, VisitContext ctx) {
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
    
    public boolean visitExit(WrapperExpr2 w, VisitContext ctx) {
        ctx.emitWrapper(w);
        return false;
    }
    
    public boolean visitIf(IfStatement s, VisitContext ctx) {
        GraphNode b;
        IfRegion  r;
        int[][] p = ctx.rangesOf((Node2) s.getCondition());
        r = new IfRegion(p[0], p[1], s);
        b = ctx.graph.newControlNode(BlockKind.IF, r);
        ctx.pushGraphNode(b);
        ctx.pushList(b, true);
        visitBlockStmt(s.getThenStatement(), ctx);
        Conditional cond = s.getElseStatement();
        if (cond != null) {
            ctx.popFrame();
            ctx.pushList(b, false);
            visitConditional(cond, ctx);
        }
        ctx.popFrame();
        return false;
    }
    
    public boolean visitJump(NullExpr3 v, VisitContext ctx) {
        addPlainRegion(new SimpleRegion(v), ctx);
        return false;
    }
    
    public boolean visitSwitch(CastExpr s, VisitContext ctx) {
        if (s.getExpression() != null)
            addBlock(s.getBase(), s.getExpression(), s, ctx);
        return false;
    }
    
    public boolean visitLoop(DoWhileStatement s, VisitContext ctx) {
        LoopRegion r;
        GraphNode b;
        int[][] p = ctx.rangesOf((Node2) s.getCondition());
        r = new LoopRegion(p[0], p[1], s);
        b = ctx.graph.newControlNode(BlockKind.LOOP, r);
        ctx.pushGraphNode(b);
        ctx.pushList(b, true);
        String name = s.getName();
        if (name != null)
            ctx.registerLabel(name, ctx.currentFrame());
        visitBlockStmt(s.getBody(), ctx);
        ctx.currentFrame().updateLast(ctx.currentFrame().loopNode);
        ctx.popFrame();
        return false;
    }
    
    protected boolean visitBlockStmt(Expression stmt, VisitContext ctx) {
        ctx.emitStatement((Node2) stmt);
        return false;
    }
    
    // Hooks
    @Override
    protected void jumpTo(Operand regionObj, ScopeContext regionCtx) {
        addPlainRegion((RegionNode) regionObj, (VisitContext) regionCtx);
    }
    
    @Override
    protected void branchTo(Operand regionObj, String label, boolean jump, ScopeContext regionCtx) {
        addSimpleRegion((RegionNode) regionObj, label, jump, (VisitContext) regionCtx);
    }
    
    @Override
    protected boolean visitBlockObj(Expression stmt, Object regionCtx) {
        return visitBlockStmt(stmt, (VisitContext) regionCtx);
    }
    
    // Statement visitors
    @Override
    public boolean visitLoopObj(DoWhileStatement stmt, Object regionCtx) {
        return visitLoop(stmt, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitSwitchObj(CastExpr s, Object regionCtx) {
        return visitSwitch(s, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitJumpObj(NullExpr3 obj, Object regionCtx) {
        return visitJump(obj, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitIfObj(IfStatement stmt, Object regionCtx) {
        return visitIf(stmt, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitExitObj(WrapperExpr2 obj, Object regionCtx) {
        return visitExit(obj, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitEntryObj(NullExpr2 node, Object regionCtx) {
        return visitEntry(node, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitGotoObj(NameNode node, Object regionCtx) {
        return visitGoto(node, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitLabelObj(Identifier node, Object regionCtx) {
        return visitLabel(node, (VisitContext) regionCtx);
    }
    
    @Override
    public boolean visitSequenceObj(AssignExpr a, Object regionCtx) {
        return visitSequence(a, (VisitContext) regionCtx);
    }
    
}
