package app.workflow;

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
}
