package app.workflow;

import expr.Value;

/**
 * Named handler with a value body, defined in a context.
 */
public interface Handler extends NamedNode, ValueHolder, Visitable {

    /**
     * Get the context of this handler.
     *
     * @return the target context
     */
    Context getTarget();

    /**
     * Retrieves the value of the handler body.
     *
     * @return the handler body value
     */
    Value getHandlerBody();

    /**
     * Sets the handler body value.
     *
     * @param value the handler body value to be set
     */
    void setHandlerBody(Value value);

    /** Returns the value of the handler body, as {@link #getHandlerBody()}. */
    default Value getValue() {
        // getValue is the handler body value itself.
        return getHandlerBody();
    }
}
