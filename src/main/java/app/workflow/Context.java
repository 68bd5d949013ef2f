package app.workflow;

import expr.Expression;
import expr.Value;
import types.DataType;

import java.util.Collection;

/**
 * Holder of named values, types and bindings, with a reference to the enclosing context.
 */
public interface Context {
    /**
     * Define a value in this context.
     *
     * @param name  the name of the value to define
     * @param value the value to be defined
     * @throws StateException if the value cannot be defined
     */
    Handler defineValue(String name, Value value)
        throws StateException;

    /**
     * Declare a type for the specified name in this context.
     *
     * @param name the name of the type to declare
     * @param type the data type to associate with the name
     * @throws TypeMismatchException if the type cannot be declared
     */
    void declareType(String name, DataType type)
        throws TypeMismatchException;

    /**
     * Create a binding with the given name, type, and value.
     *
     * @param name the name of the binding
     * @param type the data type of the binding
     * @param value the value of the binding
     * @return the created binding
     * @throws RewriteException if the binding cannot be created
     */
    Binding createBinding(String name, DataType type, Expression value)
        throws RewriteException;

    /**
     * Returns the handler for the specified name.
     *
     * @param name  the name of the handler
     * @return the handler for the specified name
     */
    Handler findHandler(String name) throws UnknownNodeException;

    /**
     * Returns a collection of values associated with this element.
     *
     * @return a collection of values associated with this element
     */
    Collection getValues();

    /**
     * Retrieves the data type associated with the provided name.
     *
     * @param name the name associated with the data type
     * @return the data type associated with the provided name
     * @throws UnknownTypeException if the data type is unknown
     */
    DataType lookupType(String name)
        throws UnknownTypeException;

    /**
     * Retrieve the parent context.
     *
     * @return the parent context
     */
    Context getParent();

    /**
     * Returns the binding with the specified name.
     *
     * @param name the name of the binding to find
     * @return the binding with the specified name
     */
    Binding findBinding(String name) throws NodeNotFoundException;

    /**
     * Returns a collection of bindings.
     *
     * @return a collection of bindings
     */
    Collection getBindings();

    /**
     * Check if the given name has a value in this context.
     *
     * @param name  the name to check for a value
     * @return true if the name has a value, false otherwise
     */
    boolean hasDefinition(String name);

    /**
     * Check if the given name has a type in this context.
     *
     * @param name  the name to check for a type
     * @return true if the name has a type, false otherwise
     */
    boolean hasType(String name);

    /**
     * Check if the given name has a binding in this context.
     *
     * @param name  the name to check for a binding
     * @return true if the name has a binding, false otherwise
     */
    boolean hasProperty(String name);
}
