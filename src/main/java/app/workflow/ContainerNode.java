package app.workflow;

import expr.Expression;
import expr.Symbol;
import types.DataType;

import java.util.List;

/**
 * Flow element that holds items, a configuration and its own context.
 */
public interface ContainerNode extends ArgumentedNode,
                                 ConfigHolder,
                                 Context {
    /** Create an item with the given name and type. */
    ItemRef createItem(String name, DataType type);

    /** Create an item with the given name, type, and initialization expression. */
    ItemRef createItem(String name, DataType type, Expression init);

    /** Create an item from an expression. */
    ItemRef createItem(String name, Expression expr);

    /** Create an item from a symbol (port reference). */
    ItemRef createItem(String name, Symbol sym);

    /**
     * Returns the item at the given position.
     *
     @param index the index of the item to retrieve
     @return the item at the given position
     */
    ItemRef getItem(int index);

    /**
     * Returns an item with the specified name.
     *
     * @param name The name of the item to retrieve.
     * @return The item with the specified name.
     */
    ItemRef getItem(String name);

    /**
     * Returns a list of all the children of this node.
     *
     * @return A list of all the children of this node.
     */
    @Override
    List getSymbols();

    /**
     * Perform a port substitution.
     *
     * @param output the output symbol to be substituted
     * @param expr   the expression to be used for substitution
     */
    void bind(Symbol output, Expression expr);

    /** Returns the item of the given name, as {@link #getItem(String)}. */
    default ItemRef item(String name) {
        // Same result as getItem(String), including for an unknown name.
        return getItem(name);
    }

    /** Returns the items, as {@link #getSymbols()}. */
    default List<ItemRef> getItems() {
        // getSymbols returns a raw List, which is handed back as List<ItemRef> without a check. A
        // non-item member only fails when it is read as an ItemRef.
        return getSymbols();
    }

    /** Creates an item with the given name and type, as {@link #createItem(String, DataType)}. */
    default ItemRef addItem(String name, DataType type) {
        // Creates an item with no initialization expression.
        return createItem(name, type);
    }

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList body() {
        // body, getBody, statements, getStatements, getElementList, getRoot and getProgram all
        // return the one list held by getElements. A change made through any of them is seen
        // through all.
        return getElements();
    }

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList getBody() {
        return getElements();
    }

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList statements() {
        return getElements();
    }

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList getStatements() {
        return getElements();
    }

    /** Sets the configuration list, as {@link #setElements(ElementList)}. */
    default void setBody(ElementList elements) {
        // setBody, setStatements and setControl all replace the same configuration list that
        // setElements replaces.
        setElements(elements);
    }

    /** Sets the configuration list, as {@link #setElements(ElementList)}. */
    default void setStatements(ElementList elements) {
        setElements(elements);
    }

    /** Sets the configuration list, as {@link #setElements(ElementList)}. */
    default void setControl(ElementList elements) {
        setElements(elements);
    }

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList getElementList() {
        return getElements();
    }

    /** Returns the configuration list, as {@link #getElements()}. */
    default ElementList getRoot() {
        return getElements();
    }
}
