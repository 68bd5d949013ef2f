package app.workflow;

import expr.Symbol;

import java.util.List;

/**
 * outputs() and getOutputs() differ. getKeyColumns and getPartitioning return getOutputs, while
 * outputs and getValueColumns return getSymbols.
 */
public interface ProcessorNode extends FlowItem
{
    /**
     * Triggers accumulate, and setTrigger also adds rather than replaces.
     */
    public void addTrigger(TimedTrigger trig);

    public void addSymbol(Symbol sink)
        throws ProcessingException;

    public List getTriggers();

    public List getOutputs();

    /**
     * getMaxGroups and setRepeatInterval use this same int, so setting any of the three changes
     * what the others return.
     */
    public int getPriority();

    /**
     * getWindow and setRepetition read and write this same state.
     */
    public FlowState getState();

    public void setPriority(int level);

    public void setState(FlowState state);

    /** Sets the key symbols, in place of those added before. */
    public void setPartitioning(List keys);

    /** Adds a key symbol, as {@link #addSymbol(Symbol)}. */
    public default void addField(Symbol sink)
        throws DuplicateChildException
    {
        addSymbol(sink);
    }

    /** Adds a key symbol, as {@link #addSymbol(Symbol)}. */
    public default void addKey(Symbol sink)
        throws DuplicateChildException
    {
        addSymbol(sink);
    }

    /** Returns the key symbols, as {@link #getOutputs()}. */
    public default List<Symbol> getKeyColumns()
    {
        return getOutputs();
    }

    /** Returns the key symbols, as {@link #getOutputs()}. */
    public default List getPartitioning()
    {
        return getOutputs();
    }

    /** Returns the output columns (the items), as {@link #getSymbols()}. */
    public default List outputs()
    {
        return getSymbols();
    }

    /** Returns the items, as {@link #getSymbols()}. */
    public default List<Symbol> getValueColumns()
    {
        return getSymbols();
    }

    /** Returns the input node, whose fields the keys are, as {@link #getParentNode()}. */
    public default FlowElement getFields()
    {
        return getParentNode();
    }

    /** Adds a trigger, as {@link #addTrigger(TimedTrigger)}. */
    public default void setTrigger(TimedTrigger trig)
    {
        addTrigger(trig);
    }

    /** Sets the repetition state, as {@link #setState(FlowState)}. */
    public default void setRepetition(FlowState state)
    {
        setState(state);
    }

    /** Returns the repetition state, as {@link #getState()}. */
    public default FlowState getWindow()
    {
        return getState();
    }

    /** Returns the most groups, as {@link #getPriority()}. */
    public default int getMaxGroups()
    {
        return getPriority();
    }

    /** Sets the repeat interval, held as the most groups, as {@link #setPriority(int)}. */
    public default void setRepeatInterval(int level)
    {
        setPriority(level);
    }
}
