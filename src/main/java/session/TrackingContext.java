/*
 * Tracks the state of rewriting one processor node: statements go to its body through the
 * StatementSink base, and expressions map to declarations. It also holds a pending declaration
 * that is handed over once, plus an output declaration with its bound symbols. Subclasses can
 * report shared-state use by overriding usesSharedState.
 */
package session;

import app.workflow.FlowHost;
import app.workflow.ProcessorNode;
import expr.Declaration;
import expr.Expression;
import expr.SymbolTable;

import java.util.HashMap;
import java.util.Map;

class TrackingContext extends StatementSink {
    private final ProcessorNode rootCalc;
    private Declaration outputExpr;
    private final Map expressions;
    private Declaration pendingExpr;
    private SymbolTable bounds;

    TrackingContext(ProcessorNode bc1) {
        super(bc1.body());
        expressions = new HashMap();
        rootCalc = bc1;
    }

    /**
     * Overwrites any earlier binding; bindNewExpr is the variant that asserts there is none.
     */
    public void bindExpr(Expression bp, Declaration expr) {
        expressions.put(bp, expr);
    }

    public void bindNewExpr(Expression bp, Declaration expr) {
        assert (expressions.get(bp) == null);
        expressions.put(bp, expr);
    }

    public Declaration getPending() {
        return pendingExpr;
    }

    public Declaration getOutput() {
        return outputExpr;
    }

    public SymbolTable getBounds() {
        return bounds;
    }

    /**
     * Returns null for an expression that was never bound.
     */
    public Declaration lookupExpr(Expression bp) {
        return (Declaration) expressions.get(bp);
    }

    public FlowHost getAggregateSource() {
        return rootCalc.host();
    }

    public ProcessorNode getRoot2() {
        return rootCalc;
    }

    public boolean usesSharedState() {
        return false;
    }

    /**
     * Hands over the pending declaration and clears it, so a second call returns null until
     * setPending is called again.
     */
    public Declaration takePending() {
        Declaration result = pendingExpr;
        pendingExpr = null;
        return result;
    }

    public void setPending(Declaration siExpr) {
        pendingExpr = siExpr;
    }

    public void setOutputAndBounds(Declaration siExpr, SymbolTable bounds) {
        // The output must have a tuple type; the bounds are stored alongside it and read back by
        // getBounds.
        assert (siExpr.getType().isTuple());
        outputExpr = siExpr;
        this.bounds = bounds;
    }
}
