package app.workflow;

public interface ConfigHolder extends Visitable {
    /**
     * Retrieves the configuration list.
     *
     * @return the configuration list
     */
    ElementList getConfig();

    /**
     * Sets the configuration list.
     *
     * @param elements the configuration list to be set
     */
    void setConfig(ElementList elements);
}
