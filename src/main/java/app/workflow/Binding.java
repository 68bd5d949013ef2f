package app.workflow;

import expr.Expression;
import types.DataType;

/**
 * Named, typed value bound in a context. Its body expression is set and read through setBodyRef
 * and getBodyRef.
 */
public interface Binding extends NamedNode, ValueHolder, Visitable {
    /**
     * Returns the body expression.
     *
     * @return the body expression
     */
    Expression getBodyRef();

    /**
     * Get the context this binding belongs to.
     *
     * @return the target context
     */
    Context getTarget();

    /**
     * Set the type for this instance.
     *
     * @param type the data type
     */
    void setType(DataType type);

    /**
     * Set the body expression.
     *
     * @param bodyRef the body expression
     */
    void setBodyRef(Expression bodyRef);
}
