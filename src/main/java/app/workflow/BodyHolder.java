package app.workflow;

import expr.Expression;

public interface BodyHolder extends ContainerNode {
    /**
     * Retrieves the body expression of the current node.
     *
     * @return An expression representing the body of the node.
     */
    Expression getBody();

    /**
     * Sets the body expression.
     *
     * @param expression the new body expression to set
     */
    void setBody(Expression expression);
}
