package app.workflow;

import types.DataType;
import java.util.List;

/**
 * Variable scope with a long value and a flag saying whether it has been set. The value is read
 * regardless of the flag.
 */
public interface ScalarVariable extends VariableScope {

    /**
     * Retrieves the current value.
     *
     * @return The current value as a long.
     */
    long getValue();

    /**
     * Checks if the value has been set.
     *
     * @return true if set, false otherwise.
     */
    boolean isSet();

    /**
     * Marks the value as set or not set.
     *
     * @param set the new set flag
     */
    void setSet(boolean set);

    /**
     * Sets the value.
     *
     * @param value the new value to set
     */
    void setValue(long value);

    /** Returns the events of the variable, as {@link #getSymbols()}. */
    default List getValues() {
        // The events are the members, as a raw list.
        return getSymbols();
    }

    /** Adds an event, as {@link #addVariable(String, DataType)}. */
    default LoopValue addColumn(String name, DataType type) {
        // Adds a loop variable, under a column name.
        return addVariable(name, type);
    }
}
