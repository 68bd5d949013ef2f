package app.workflow;

import expr.NamedMember;
import expr.SymbolTable;
import types.DataType;

/**
 * Loop variable stored as a named member, with a tag number and a done flag.
 */
public class ValueNode2 extends NamedMember implements LoopValue {
    private int index;
    private boolean done;

    /**
     * Constructs a new LoopValue with the given owner, name, and data type.
     *
     * @param owner the SymbolTable to which this value belongs
     * @param name  the name of the loop value
     * @param type  the data type of the loop value
     */
    public ValueNode2(SymbolTable owner, String name, DataType type) {
        super(owner, name, type);
        // Every variable starts at tag number 0 and not done.
        this.index = 0;
        this.done = false;
    }

    /**
     * Retrieves the current index.
     *
     * @return the current index as an integer.
     */
    @Override
    public int getTagNumber() {
        return index;
    }

    /**
     * Checks if this value is done.
     *
     * @return true if done, false otherwise
     */
    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * Sets the done flag.
     *
     * @param b the new done flag
     */
    @Override
    public void setDone(boolean b) {
        this.done = b;
    }

    /**
     * Sets the index value.
     *
     * @param i the new index value to be set
     */
    @Override
    public void setTagNumber(int i) {
        this.index = i;
    }

    /**
     * Accepts a visitor and an extra argument for the visitor operation.
     *
     * @param visitor the visitor to accept
     * @param arg an additional argument for the visitor operation
     */
    @Override
    public void accept(FlowVisitor visitor, Object arg) {
        // Only enter is called; its result is ignored and leave is never called.
        visitor.enter(this, arg);
    }
}
