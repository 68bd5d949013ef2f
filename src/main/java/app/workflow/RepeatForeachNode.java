package app.workflow;

import expr.Symbol;

/**
 * Loop node that repeats over a collection.
 */
public class RepeatForeachNode extends SingleChildNode implements KeyNode {
    /**
     * Name of the loop variable, kept apart from itemSymbol. The setters do not keep the two
     * consistent.
     */
    private String variableName;
    private Symbol collection;
    private Symbol itemSymbol;

    /**
     * Creates a new RepeatForeachNode with the specified host and name.
     *
     * @param host  the host to associate with this node
     * @param name  the name of this node
     * @param description the description of this node
     */
    public RepeatForeachNode(FlowHost host, String name, String description) {
        // Collection, item symbol and variable name start as null until their setters run.
        super(host, name, description);
    }

    /**
     * Returns the variable name.
     *
     * @return The variable name.
     */
    @Override
    public String getVariableName() {
        return variableName;
    }

    /**
     * Gets the collection symbol.
     *
     * @return the collection symbol
     */
    @Override
    public Symbol getCollection() {
        return collection;
    }

    /**
     * Retrieves the symbol representing the current item.
     *
     * @return The current item symbol.
     */
    @Override
    public Symbol getItemSymbol() {
        return itemSymbol;
    }

    /**
     * Returns the kind of this object.
     *
     * @return the kind of this object
     */
    @Override
    public NodeType getKind() {
        // Foreach nodes always report NodeType.REPEAT_FOREACH.
        return NodeType.REPEAT_FOREACH;
    }

    /**
     * Sets the variable name for this object.
     *
     * @param newVarName the new variable name to set
     */
    @Override
    public void setVariableName(String newVarName) {
        this.variableName = newVarName;
    }

    /**
     * Sets the collection symbol.
     *
     * @param newColExpr the collection symbol to set
     */
    @Override
    public void setCollection(Symbol newColExpr) {
        this.collection = newColExpr;
    }

    /**
     * Sets the item symbol for the current object.
     *
     * @param newItemSymbol the new item symbol to set
     */
    @Override
    public void setItemSymbol(Symbol newItemSymbol) {
        this.itemSymbol = newItemSymbol;
    }

    /**
     * Accepts a visitor and performs operations on the given object.
     * If the visiting node returns true, then all its child nodes are visited.
     *
     * @param visitor the visitor to accept
     * @param arg an optional argument to pass to the visitor
     */
    @Override
    public void accept(FlowVisitor visitor, Object arg) {
        // Only the members are visited, not the collection or item symbols. leave is called even
        // when enter returns false.
        if (visitor.enter(this, arg)) {
            visitor.visit((getSymbols()), arg);
        }
        visitor.leave(this, arg);
    }

}
