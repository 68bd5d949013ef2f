/*
 * Rewrites a condition within its own stack frame: push it, run the inherited rewrite, then return
 * whatever the frame holds; the finally block pops even when the rewrite throws.
 */
package session;

import expr.Conditional;
import expr.ExpressionBuilder;

abstract class BaseRewriter extends StackedRewriter<RewriteStack> {

    BaseRewriter(ExpressionBuilder evaluator) {
        super(evaluator);
    }

    @Override
    public Conditional rewrite(Conditional condition, RewriteStack context) {
        context.push(condition);
        try {
            super.rewrite(condition, context);
            return (Conditional) context.current();
        } finally {
            context.pop(); // pops the node!
        }
    }

    protected void prepare() {
    }

    Conditional rewriteWithContext(Conditional condition) {
        return rewrite(condition, newStack());
    }
}
