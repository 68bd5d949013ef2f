package app.workflow;

import expr.Symbol;
import expr.SymbolTable;
import types.DataType;

import java.util.List;

/**
 * Named, visitable flow element that is also a symbol table of its own members and belongs to a
 * FlowHost.
 */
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
     * Declares a new member symbol of this element.
     *
     * @param name the name of the member
     * @param type the type of the member
     * @return the new member
     */
    Symbol declare(String name, DataType type);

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
    List collectNodesOfType(Class kind, boolean recursive);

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

    /** Returns the host of this element, as {@link #getHost()}. */
    default FlowHost host() {
        // Same host that getHost returns.
        return getHost();
    }

    /** Returns the children of the given type, as {@link #collectNodesOfType}. */
    default List findAll(Class kind, boolean recursive) {
        // findAll, findChildren and getReferencesOfType all delegate to collectNodesOfType with
        // the same arguments.
        return collectNodesOfType(kind, recursive);
    }

    /** Returns the children of the given type, as {@link #collectNodesOfType}. */
    default List findChildren(Class kind, boolean recursive) {
        return collectNodesOfType(kind, recursive);
    }

    /** Returns the member symbols, as {@link #getSymbols()}. */
    default List<Symbol> getColumns() {
        // The raw symbol list is returned as List<Symbol> without a check.
        return getSymbols();
    }

    /** Returns the member symbol of the given name, as {@link #lookup(String)}. */
    default Symbol findColumn(String name) {
        // Returns lookup's result as is; where lookup finds nothing this is null. findParameter
        // throws instead.
        return lookup(name);
    }

    /** Returns the member symbol of the given name; fails where there is none. */
    default Symbol findParameter(String name) throws FieldReferenceException {
        // lookup signals a missing name with null, which this method turns into an exception.
        Symbol symbol = lookup(name);
        if (symbol == null) {
            // The exception records this element's name and the name that was not found.
            throw new FieldReferenceException(getName(), name);
        }
        return symbol;
    }

    /** Returns whether there is a member symbol of the given name, as {@link #contains(String)}. */
    default boolean hasItem(String name) {
        // Any member counts, whatever its type.
        return contains(name);
    }

    /** Declares a new member symbol, as {@link #declare(String, DataType)}. */
    default Symbol declareColumn(String name, DataType type) {
        // The kind of symbol created depends on the element: items on flows, loop variables on
        // input nodes.
        return declare(name, type);
    }

    /** Returns the elements that refer to this one, as {@link #getChildren(boolean)}. */
    default List getReferences(boolean includeAll) {
        // Returns the children list from getChildren; includeAll keeps its meaning there.
        return getChildren(includeAll);
    }

    /** Returns the elements of the given type that refer to this one, as {@link #collectNodesOfType}. */
    default List getReferencesOfType(Class kind, boolean recursive) {
        return collectNodesOfType(kind, recursive);
    }
}
