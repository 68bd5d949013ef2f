package app.workflow;

import expr.SymbolTable;

import java.util.List;

public interface FlowElement extends NamedNode,
                              Visitable,
                              SymbolTable {
    /**
     * Retrieves the element name.
     *
     * @return The element name.
     */
    String getElementName();

    /**
     * Returns a list of children, with an option to include all descendants recursively.
     *
     * @param includeAll  if true, includes all descendants; if false,
     *                    returns only the direct children
     * @return the list of children
     */
    List getChildren(boolean includeAll);

    /**
     * Returns the children of the given type.
     *
     * @param kind the type of children to retrieve
     * @param recursive if true, nested children are included too
     * @return a {@link List} of the matching children
     */
    List getChildrenOfType(Class kind, boolean recursive);

    /**
     * Retrieves the kind of this element.
     *
     * @return the kind of the element, represented as a {@link NodeType}.
     */
    NodeType getKind();

    /**
     * Returns the host of this element.
     *
     * @return the hosting flow host
     */
    FlowHost getHost();

    /**
     * Sets the description of the node.
     *
     * @param s the new description
     */
    void setDescription(String s);

    /**
     * Sets the name of this element.
     *
     * @param name the new name
     * @throws FailureException if the element cannot be renamed
     */
    void rename(String name)
        throws FailureException;
}
