package session;

import expr.Conditional;
import expr.ExpressionBuilder;

/**
 * A rewriter that keeps the statements it is inside of on a stack.
 */
abstract class StackedRewriter<S extends RewriteStack> {
    final ExpressionBuilder evaluator;

    StackedRewriter(ExpressionBuilder evaluator) {
        this.evaluator = evaluator;
    }

    /** A stack for one rewrite. */
    abstract S newStack();

    /** Rewrites the statement on top of the stack; the result is left on top. */
    public Conditional rewrite(Conditional condition, S context) {
        return context.current();
    }
}
