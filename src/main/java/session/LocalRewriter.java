package session;

import expr.ExpressionBuilder;
import expr.FunctionCall;

/**
 * A rule that looks at one function call at a time and may replace it.
 */
abstract class LocalRewriter<T extends ChangeTracker2> {
    final ExpressionBuilder builder;

    LocalRewriter(ExpressionBuilder builder) {
        this.builder = builder;
    }

    /** A fresh tracker for one expression tree. */
    protected abstract T prepare();

    /**
     * Looks at the call; a replacement goes to the tracker.
     * @return true if the arguments of the call are to be visited as well
     */
    public abstract boolean rewriteWith(FunctionCall call, T tracker);
}
