package app.workflow;

import expr.Annotated;
import types.DataType;

/**
 * Argumented node whose variables are ValueRef symbols, found by position or name.
 */
public interface ListableFlow extends ArgumentedNode, Annotated {
    /**
     * Adds a variable with the given name and data type.
     *
     * @param name the name of the variable to add
     * @param type the data type of the variable
     * @return a handle to the added variable
     */
    ValueRef addVariable(String name, DataType type);

    /**
     * Returns the ValueRef at the specified position.
     *
     * @param position the position to retrieve
     * @return the ValueRef at the specified position
     */
    ValueRef getVariable(int position);

    /**
     * Retrieves the variable associated with the specified name.
     *
     * @param name the name of the variable to retrieve
     * @return the {@code ValueRef} associated with the specified name
     */
    ValueRef findVariable(String name);
}
