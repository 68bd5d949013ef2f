package app.workflow;

/**
 * Visitable holder of an ElementList. getProgram is an alias for getElements.
 */
public interface ConfigHolder extends Visitable {
    /**
     * Retrieves the configuration list.
     *
     * @return the configuration list
     */
    ElementList getElements();

    /**
     * Sets the configuration list.
     *
     * @param elements the configuration list to be set
     */
    void setElements(ElementList elements);

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList getProgram() {
        return getElements();
    }
}
