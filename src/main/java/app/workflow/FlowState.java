package app.workflow;

import expr.Expression;
import expr.Symbol;

import java.util.List;

public interface FlowState extends Observable {

    /**
     * Adds a symbol.
     *
     * @param symbol the symbol to add
     * @throws DuplicateChildException if the symbol cannot be added as a duplicate
     */
    void addSymbol(Symbol symbol)
        throws DuplicateChildException;

    /**
     * Set the provided expression with a specified sort order.
     *
     * @param e the expression to be set
     * @param u the sort order to use
     */
    void setExpression(Expression e, SortOrder u);

    /**
     * Get the current count value.
     *
     * @return the count as an integer
     */
    int getCount();

    /**
     * Retrieves the current position.
     *
     * @return The current position, represented as an integer.
     */
    int getPosition();

    /**
     * Retrieves the limit associated with the object.
     *
     * @return the limit as an integer
     */
    int getLimit();

    /**
     * Retrieves the list of items.
     *
     * @return the list of items
     */
    List getItems();

    /**
     * Retrieves the current timestamp.
     *
     * @return The timestamp as a long value
     */
    long getTimestamp();

    /**
     * Returns the owner of this element.
     *
     * @return the owner of this element
     */
    FlowElement getOwner();

    /**
     * Gets the repeat mode.
     *
     * @return the repeat mode
     */
    RepeatMode getRepeatMode();

    /**
     * Checks whether this state is active.
     *
     * @return true if active, false otherwise
     */
    boolean isActive();

    /**
     * Sets the condition expression.
     *
     * @param condition the condition expression
     */
    void setCondition(Expression condition);

    /**
     * Set the count.
     *
     * @param count The new count value.
     */
    void setCount(int count);

    /**
     * Sets the position.
     *
     * @param position the new position
     */
    void setPosition(int position);

    /**
     * Sets the timestamp.
     *
     * @param timestamp the timestamp to be set
     */
    void setTimestamp(long timestamp);

    /**
     * Sets the repeat mode.
     *
     * @param repeatMode the new repeat mode
     */
    void setRepeatMode(RepeatMode repeatMode);
}
