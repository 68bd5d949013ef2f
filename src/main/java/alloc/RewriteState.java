/*
 * Mutable state for ArithRewriter: the original expression, whether its left operand is replaced
 * (negated), and the result.
 */
package alloc;

import expr.BinaryExpr;
import expr.Expression;

class RewriteState {
    Expression result;
    final BinaryExpr original;
    final boolean negated;

    public RewriteState(BinaryExpr original, boolean negated) {
        this.original = original;
        this.negated = negated;
    }
}
