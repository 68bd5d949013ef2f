package app.workflow;

import expr.Expression;

/**
 * Container node with a single body expression. The condition accessors read and write that same
 * expression.
 */
public interface BodyHolder extends ContainerNode {
    /**
     * Retrieves the body expression of the current node.
     *
     * @return An expression representing the body of the node.
     */
    Expression getCondition();

    /**
     * Sets the body expression.
     *
     * @param expression the new body expression to set
     */
    void setCondition(Expression expression);

    /** Returns the body expression, as {@link #getCondition()}. */
    default Expression getExpression() {
        // getExpression, condition() and getCondition all return one value. Setting it through any
        // setter changes what all of them return.
        return getCondition();
    }

    /** Sets the body expression, as {@link #setCondition(Expression)}. */
    default void setExpression(Expression expression) {
        setCondition(expression);
    }

    /** Returns the body expression, as {@link #getCondition()}. */
    default Expression condition() {
        return getCondition();
    }
}
