package expr;

import app.workflow.ValueVisitor;

/**
 * A statement.
 */
public interface Conditional extends Node2 {
    /**
     * Returns a copy of this statement with the values the resolver names substituted.
     */
    Conditional resolve(ValueVisitor resolver);

    /**
     * Returns a copy of this statement that keeps only the statements the filter accepts.
     */
    Conditional pruneExpression(NodeFilter filter);

    /**
     * Returns whether control does not go on after this statement.
     */
    default boolean isTerminal() {
        return false;
    }
}
