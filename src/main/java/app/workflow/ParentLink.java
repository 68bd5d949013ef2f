package app.workflow;

/**
 * Link from a node to its parent element and the link's name. All the input, source, element and
 * template aliases work on the one parent field.
 */
public interface ParentLink {
    /**
     * Retrieves the parent flow element of this object.
     *
     * @return The parent flow element.
     */
    FlowElement getParentNode();

    /**
     * Returns the link name.
     *
     * @return the link name
     */
    String getLinkName();

    /**
     * Sets the parent node of this flow element to the provided element.
     *
     * @param elem the flow element to set as the parent node
     */
    void setParentNode(FlowElement elem);

    /**
     * Sets the name of the link to the provided value.
     *
     * @param s the new name to set for the link
     */
    void setLinkName(String s);

    /** Returns the parent (input) node, as {@link #getParentNode()}. */
    default FlowElement getInput() {
        // getInput, input(), getSource and getValue all return the single parent node.
        return getParentNode();
    }

    /** Returns the parent (input) node, as {@link #getParentNode()}. */
    default FlowElement input() {
        return getParentNode();
    }

    /** Returns the parent (input) node, as {@link #getParentNode()}. */
    default FlowElement getSource() {
        return getParentNode();
    }

    /** Sets the parent (input) node, as {@link #setParentNode(FlowElement)}. */
    default void addInput(FlowElement elem) {
        // addInput does not add a second input. Like setSource, setElement and setTemplate, it
        // replaces the one parent node.
        setParentNode(elem);
    }

    /** Sets the parent (input) node, as {@link #setParentNode(FlowElement)}. */
    default void setSource(FlowElement elem) {
        setParentNode(elem);
    }

    /** Sets the parent (input) node, as {@link #setParentNode(FlowElement)}. */
    default void setElement(FlowElement elem) {
        setParentNode(elem);
    }

    /** Sets the parent (input) node, as {@link #setParentNode(FlowElement)}. */
    default void setTemplate(FlowElement elem) {
        setParentNode(elem);
    }

    /** Returns the parent (input) node, as {@link #getParentNode()}. */
    default FlowElement getValue() {
        return getParentNode();
    }
}
