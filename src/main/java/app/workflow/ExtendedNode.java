package app.workflow;

import java.util.Collection;

/**
 * The defaults here only rename other members. getCallFrames and getInstruments return getFrames,
 * getSource returns getOrders, and setFirst and setSecond set the orders and trades.
 */
public interface ExtendedNode extends ArgumentedNode, ListableFlow
{
    public void addFrame(CallFrame scope)
        throws DuplicateEntryException;

    public Collection getFrames();

    public FlowElement getOrders();

    public FlowElement getTrades();

    /**
     * setName forwards to this method, so callers of setName also get ParseException2.
     */
    public void removeEntry(String label)
        throws ParseException2;

    public void setOrders(FlowElement start);

    public void setTrades(FlowElement end);

    /** Returns the call frames, as {@link #getFrames()}. */
    public default Collection getCallFrames()
    {
        return getFrames();
    }

    /** Returns the call frames, as {@link #getFrames()}. */
    public default Collection getInstruments()
    {
        return getFrames();
    }

    /** Returns the orders input, as {@link #getOrders()}. */
    public default FlowElement getSource()
    {
        return getOrders();
    }

    /** Sets the orders input, as {@link #setOrders(FlowElement)}. */
    public default void setFirst(FlowElement start)
    {
        setOrders(start);
    }

    /** Sets the trades input, as {@link #setTrades(FlowElement)}. */
    public default void setSecond(FlowElement end)
    {
        setTrades(end);
    }

    /** Removes the entry of the given name, as {@link #removeEntry(String)}. */
    public default void setName(String name)
        throws ParseException2
    {
        removeEntry(name);
    }
}
