package app.workflow;

import expr.SymbolTable;
import types.DataType;

public interface ExpressionHolder extends SymbolTable {
    /**
     * Adds a variable with the given name and data type.
     *
     * @param name the name of the variable to add
     * @param type the data type of the variable
     * @return a LoopValue representing the added variable
     */
    LoopValue addVariable(String name, DataType type);

    /**
     * Returns the loop value at the specified position.
     *
     * @param index the position to retrieve the loop value from
     * @return the loop value at the specified position
     */
    LoopValue getVariable(int index);

    /**
     * Finds a variable by its name.
     *
     * @param name the name of the variable to find
     * @return the {@code LoopValue} representing the found variable
     */
    LoopValue findVariable(String name);
}
