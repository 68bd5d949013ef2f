package app.workflow;

import expr.Expression;

/**
 * The defaults rename other members. The four add methods all call addItem, setSource, addInput
 * and bindTimer all call setOwner, and getExpression, setExpression and setCondition use the
 * predicate.
 */
public interface PredicateNode extends SectionHolder
{
    public Expression getPredicate();

    public void setPredicate(Expression predicate);

    /** Adds a branch, as {@link #addItem(FlowItem)}. */
    default void addBranch(TerminalNode item)
    {
        addItem(item);
    }

    /** Adds a branch, as {@link #addItem(FlowItem)}. */
    default void addCase(TerminalNode item)
    {
        addItem(item);
    }

    /** Adds a branch, as {@link #addItem(FlowItem)}. */
    default void addTarget(TerminalNode item)
    {
        addItem(item);
    }

    /** Adds a branch, as {@link #addItem(FlowItem)}. */
    default void addTerminal(TerminalNode item)
    {
        addItem(item);
    }

    /** Sets the element switched on, as {@link #setOwner(FlowElement)}. */
    default void setSource(FlowElement element)
    {
        setOwner(element);
    }

    /** Sets the element switched on, as {@link #setOwner(FlowElement)}. */
    default void addInput(FlowElement element)
    {
        setOwner(element);
    }

    /** Sets the element switched on, as {@link #setOwner(FlowElement)}. */
    default void bindTimer(ScalarVariable timer)
    {
        // bindTimer shares setOwner with setSource and addInput, so whichever of them is called
        // last sets the owner.
        setOwner(timer);
    }

    /** Returns the predicate, as {@link #getPredicate()}. */
    default Expression getExpression()
    {
        return getPredicate();
    }

    /** Sets the predicate, as {@link #setPredicate(Expression)}. */
    default void setExpression(Expression predicate)
    {
        setPredicate(predicate);
    }

    /** Sets the predicate, as {@link #setPredicate(Expression)}. */
    default void setCondition(Expression predicate)
    {
        setPredicate(predicate);
    }
}
