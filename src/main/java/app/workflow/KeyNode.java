package app.workflow;

import expr.Symbol;

/**
 * The defaults rename three properties. getAlias, getCounterName and addKey use the variable name,
 * getLimit and setFirst use the collection, and getCount and setSecond use the item symbol.
 */
public interface KeyNode extends LinkedFlowNode
{
    public String getVariableName();

    public Symbol getCollection();

    public Symbol getItemSymbol();

    public void setVariableName(String alias);

    public void setCollection(Symbol item);

    public void setItemSymbol(Symbol item);

    /** Returns the name of the loop variable, as {@link #getVariableName()}. */
    public default String getAlias()
    {
        return getVariableName();
    }

    /** Returns the name of the counter, as {@link #getVariableName()}. */
    public default String getCounterName()
    {
        return getVariableName();
    }

    /** Sets the name of the loop variable, as {@link #setVariableName(String)}. */
    public default void addKey(String alias)
    {
        setVariableName(alias);
    }

    /** Returns the collection iterated over, as {@link #getCollection()}. */
    public default Symbol getLimit()
    {
        return getCollection();
    }

    /** Returns the symbol of the current item, as {@link #getItemSymbol()}. */
    public default Symbol getCount()
    {
        return getItemSymbol();
    }

    /** Sets the collection iterated over, as {@link #setCollection(Symbol)}. */
    public default void setFirst(Symbol item)
    {
        setCollection(item);
    }

    /** Sets the symbol of the current item, as {@link #setItemSymbol(Symbol)}. */
    public default void setSecond(Symbol item)
    {
        setItemSymbol(item);
    }

    /** Returns the parent (input) node, as {@link #getParentNode()}. */
    public default FlowElement getChild()
    {
        return getParentNode();
    }
}
