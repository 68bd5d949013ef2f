package app.workflow;

import types.DataType;

import java.util.List;

/**
 * Flow element holding loop variables.
 */
public interface VariableScope extends FlowElement {
    /**
     * Adds a new variable with the specified name and type.
     *
     * @param name the name of the variable
     * @param type the data type of the variable
     * @return A LoopValue representing the added variable.
     */
    LoopValue addVariable(String name, DataType type);

    /**
     * Retrieves a loop value by its position.
     *
     * @param index The index of the loop value to retrieve.
     * @return The loop value at the specified position.
     */
    LoopValue getVariable(int index);

    /**
     * Finds a variable by its name.
     *
     * @param name the name of the variable to find
     * @return the {@code LoopValue} representing the found variable
     */
    LoopValue findVariable(String name);

    /**
     * Retrieves the children of this element.
     *
     * @return A list of children.
     */
    @Override
    List getSymbols();
}
