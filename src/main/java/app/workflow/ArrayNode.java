package app.workflow;

import types.DataType;

/**
 * Interface for a node that combines several input elements, with one named, typed input port per
 * input. ReferenceNode in the throws clauses is an exception type that carries this node and the
 * element involved.
 */
public interface ArrayNode extends ArgumentedNode {
    /**
     * Adds an input port with the given name and data type.
     *
     * @param portName the name of the input port
     * @param dataType the data type of the input port
     * @return an InputRef representing the added input port
     */
    InputRef addInput(String portName, DataType dataType);

    /** @param element the element to add */
    void addElement(FlowElement element)
        throws FailureException, ReferenceNode;

    /**
     * Adds multiple elements.
     *
     * @param elements the elements to add
     */
    void addElements(FlowElement... elements)
        throws FailureException, ReferenceNode;

    /**
     * Returns the InputRef at the specified index.
     *
     * @param index the index of the InputRef to return
     * @return the InputRef at the specified index
     */
    InputRef getInput(int index);

    /**
     * Retrieves the InputRef associated with the specified port name.
     *
     * @param portName the name of the port to retrieve the InputRef for
     * @return the InputRef associated with the specified port name
     */
    InputRef getInput(String portName);

    /** Adds an input port, as {@link #addInput(String, DataType)}. */
    default InputRef addColumn(String portName, DataType dataType) {
        // Alias for the port-based API; the added column is the same InputRef that addInput
        // returns.
        return addInput(portName, dataType);
    }

    /** Returns the input port of the given name, as {@link #getInput(String)}. */
    default InputRef find(String portName) {
        // Behaves exactly as getInput(String), including whatever it returns for an unknown port
        // name.
        return getInput(portName);
    }

    /** Adds an element, as {@link #addElement(FlowElement)}. */
    default void add(FlowElement element)
        throws FailureException, ReferenceNode {
        // add, addSource and addElement all reach the same method, so an element added through any
        // of them is handled the same way.
        addElement(element);
    }

    /** Adds an element, as {@link #addElement(FlowElement)}. */
    default void addSource(FlowElement element)
        throws FailureException, ReferenceNode {
        addElement(element);
    }

    /** Adds elements, as {@link #addElements(FlowElement...)}. */
    default void addInputs(FlowElement... elements)
        throws FailureException, ReferenceNode {
        // The varargs array is passed on unchanged, so an empty call adds nothing.
        addElements(elements);
    }

    /** Returns the input elements, as {@link #getArgumentNodes()}. */
    default FlowElement[] getStreams() {
        // Returns the argument nodes array itself, not a separate stream list.
        return getArgumentNodes();
    }
}
