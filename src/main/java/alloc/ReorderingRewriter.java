package alloc;

import expr.BinaryExpr;
import expr.DefaultVisitor;
import expr.Expression;
import expr.ExpressionBuilder;
import memory.TemplateSource;
import app.diagnostics.MessageReporter;

/**
 * <p>Hands an operand of a binary expression to an {@link ArithRewriter} when that operand's
 * precedence exceeds the other operand's by more than one and it has the same operator.
 */
class ReorderingRewriter extends DefaultVisitor {
    private final ArithRewriter folder;

    /**
     * Create a new ReorderingRewriter.
     * @param cp the template source
     * @param errHandler the message reporter
     */
    public ReorderingRewriter(TemplateSource cp, MessageReporter errHandler) {
        this.folder = new ArithRewriter(new ExpressionBuilder(cp, errHandler));
    }

    public Expression rewrite(Expression e, Expression[] out) {
        // The visitor may replace the entry in this one-element holder. If nothing replaces it, e
        // is returned unchanged.
        Expression[] retval = new Expression[1];
        retval[0] = e;
        e.accept(this, retval);
        return retval[0];
    }

    public Expression rewrite(Expression e) {
        return rewrite(e, null);
    }
    
    /**
     * Stores the rewritten operand in {@code out[0]} when the rule applies.
     * 
     * @param expr the binary expression to inspect
     * @param out reference to the out Expression
     */
    public void reorderOperands(BinaryExpr expr, Expression[] out) {
        Expression lhs = expr.getLeft();
        int l = lhs.getPrecedence();
        Expression rhs = expr.getRight();
        int r = rhs.getPrecedence();
        // An operand qualifies only when its precedence exceeds the other's by at least 2. For
        // example, 5 against 3 qualifies, but 4 against 3 does not. The left side is tried first,
        // and at most one side is rewritten.
        if (l - r > 1) {
            if (expr.getCategory() == lhs.getCategory()) {
                // The true flag marks the left operand. The false flag on the right-hand branch
                // marks the right.
                out[0] = folder.visit(lhs, new RewriteState(expr, true));
            }
        } else if (r - l > 1 && expr.getCategory() == rhs.getCategory()) {
        	out[0] = folder.visit(rhs, new RewriteState(expr, false));
        }
    }
    
    @Override
    public void leave(BinaryExpr expr, Object in) {
    	// The visitor argument must be an Expression[] holder, or this cast fails.
    	reorderOperands(expr, (Expression[])in);
    }

    @Override
    public Expression visit(Expression expr, Object in) {
    	return rewrite(expr, (Expression[])in);
    }
}
