package app.workflow;

import types.DataType;
import expr.Expression;
import expr.Symbol;
import expr.SymbolTable;

/**
 * Symbol of an item in a {@link ContainerNode}, optionally holding an expression.
 */
public interface ItemRef extends Visitable, Symbol {
    /**
     * Get the container holding this item.
     *
     * @return the container
     */
    ContainerNode getContainer();

    /**
     * Returns the expression of this item.
     *
     * @return the expression of this item
     */
    Expression getExpression();

    /**
     * Sets the expression of this item.
     *
     * @param expr the expression to be set
     */
    void setExpression(Expression expr);

    /**
     * Returns the owner of this symbol, which is the container.
     *
     * @return the owner of this element
     */
    @Override
    default SymbolTable getOwner() {
        // The owner of an item is always its container, so owner-based checks, such as
        // BaseFlow.createItem's argument assertion, see the container's name.
        return getContainer();
    }

    /** Returns the expression, as {@link #getExpression()}. */
    default Expression expression() {
        return getExpression();
    }

    /** Returns the expression, as {@link #getExpression()}. */
    default Expression getSourceNode() {
        // Despite its name this returns the item's expression, not a node. setSourceNode, setValue
        // and getText use the same expression.
        return getExpression();
    }

    /** Sets the expression, as {@link #setExpression(Expression)}. */
    default void setSourceNode(Expression expr) {
        setExpression(expr);
    }

    /** Sets the expression, as {@link #setExpression(Expression)}. */
    default void setValue(Expression expr) {
        setExpression(expr);
    }

    /** Whether the item was generated, that is, it is hidden. */
    default boolean isGenerated() {
        // Generated means hidden; there is no separate flag.
        return isHidden();
    }

    /** Returns the type, as {@link #getType()}. */
    default DataType type() {
        return getType();
    }

    /** Returns the expression, as {@link #getExpression()}. */
    default Expression getText() {
        return getExpression();
    }
}
