package app.workflow;

import expr.Expression;
import expr.Symbol;

import java.util.List;

/**
 * State of one side of a task: key symbols, sort expressions, count, position, limit, timestamp
 * and repeat mode. Several aliases reuse these fields for other meanings.
 */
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

    /** Returns the repeat mode, as {@link #getRepeatMode()}. */
    default RepeatMode getMode() {
        // getMode and setMode are aliases for the repeat mode getter and setter.
        return getRepeatMode();
    }

    /** Sets the repeat mode, as {@link #setRepeatMode(RepeatMode)}. */
    default void setMode(RepeatMode mode) {
        setRepeatMode(mode);
    }

    /** Adds a key symbol, as {@link #addSymbol(Symbol)}. */
    default void addKey(Symbol key) throws DuplicateChildException {
        // Adding the same key twice may raise DuplicateChildException from addSymbol.
        addSymbol(key);
    }

    /** Adds an order expression, as {@link #setExpression(Expression, SortOrder)}. */
    default void addOrder(Expression e, SortOrder order) {
        // Each order expression goes to setExpression together with its sort order.
        setExpression(e, order);
    }

    /** Returns the key symbols, as {@link #getItems()}. */
    default List symbols() {
        // The keys are read back through getItems.
        return getItems();
    }

    /** Returns the owner, as {@link #getOwner()}. */
    default FlowElement getSource() {
        return getOwner();
    }

    /** Sets the limit expression, as {@link #setCondition(Expression)}. */
    default void setLimit(Expression limit) {
        // The limit expression is stored as the condition, not as the int limit that getLimit
        // returns.
        setCondition(limit);
    }

    /** Sets the time offset, as {@link #setTimestamp(long)}. */
    default void setOffset(long offset) {
        // The offset is stored in the timestamp field. For example, setOffset(30) makes
        // getTimestamp and duration() return 30.
        setTimestamp(offset);
    }

    /** Returns the time offset, as {@link #getTimestamp()}. */
    default long duration() {
        return getTimestamp();
    }

    /** Sets the count, as {@link #setCount(int)}. */
    default void setLimitValue(int count) {
        // The limit value is stored as the count, so setLimitValue(4) makes getCount and
        // interval() return 4.
        setCount(count);
    }

    /** Returns the size of a count window, set as its offset, as {@link #getTimestamp()}. */
    default int count() {
        // Reads the timestamp field as a count. The cast keeps only the low 32 bits, so 30 gives
        // 30, but values beyond the int range wrap.
        return (int) getTimestamp();
    }

    /** Returns the most partitions, set as the limit value, as {@link #getCount()}. */
    default int interval() {
        // Reads the count field, the same one setCount and setLimitValue write.
        return getCount();
    }

    /** Returns whether the state is active, as {@link #isActive()}. */
    default boolean isRepeated() {
        // Repeated and active are the same flag.
        return isActive();
    }
}
