package app.workflow;

import expr.SymbolTable;
import types.DataType;

/**
 * Symbol table whose members are loop values. The defaults below are aliases for add, find and
 * position operations.
 */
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

    /** Adds a variable, as {@link #addVariable(String, DataType)}. */
    default LoopValue create(String name, DataType type) {
        // create and declareValue both add a variable through addVariable, with the same name and
        // type rules.
        return addVariable(name, type);
    }

    /** Adds a variable, as {@link #addVariable(String, DataType)}. */
    default LoopValue declareValue(String name, DataType type) {
        return addVariable(name, type);
    }

    /** Finds a variable by its name, as {@link #findVariable(String)}. */
    default LoopValue lookup2(String name) throws FieldReferenceException {
        // lookup2 and getField return whatever findVariable returns. Neither adds a null check of
        // its own.
        return findVariable(name);
    }

    /** Finds a variable by its name, as {@link #findVariable(String)}. */
    default LoopValue getField(String name) throws FieldReferenceException {
        return findVariable(name);
    }

    /** Whether there is a variable of the given name, as {@link #contains(String)}. */
    default boolean hasField(String name) {
        // Asks the symbol table by name, so any member counts, whatever its type.
        return contains(name);
    }

    /** Moves a variable to a position, as {@link #setSlot(Symbol, int)}. */
    default void moveTo(LoopValue variable, int slot) throws FieldReferenceException {
        // The slot number is passed to setSlot unchanged. Its range and meaning are those of
        // setSlot.
        setSlot(variable, slot);
    }
}
