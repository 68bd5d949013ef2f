package app.workflow;

import expr.Symbol;

/**
 * Linked container node carrying a numeric delay and a symbol set through setSymbol.
 */
public interface DelayNode extends LinkedFlowNode {
    /**
     * Retrieves the delay value.
     *
     * @return The delay value.
     */
    long getDelay();

    /**
     * Sets the delay.
     *
     * @param i the delay
     */
    void setDelay(long i);

    /**
     * Sets the symbol associated with this object.
     *
     * @param symbol the new symbol to set
     */
    void setSymbol(Symbol symbol);
}
