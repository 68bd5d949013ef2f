package app.workflow;

import types.DataType;
import app.parse.Span;
import expr.Symbol;

/**
 * Iteration variable that holds a tag number and a done flag as state.
 */
public interface LoopValue extends Visitable, Symbol {
    /**
     * Returns the index of the current position in the iteration.
     *
     * @return the index of the current position in the iteration
     */
    int getTagNumber();

    /**
     * Returns the completion status of the loop value.
     *
     * @return true if the loop value is completed, false otherwise
     */
    boolean isDone();

    /**
     * Sets the completion status of the loop value.
     *
     * @param done true if the loop value is completed, false otherwise
     */
    void setDone(boolean done);

    /**
     * Sets the current index of the iteration.
     *
     * @param index the new index to set
     */
    void setTagNumber(int index);

    /** Returns the span of the source text, as {@link #getObserved()}. */
    default Span getSourcePosition() {
        // getSourcePosition and position() both return the observed span.
        return getObserved();
    }

    /** Returns the span of the source text, as {@link #getObserved()}. */
    default Span position() {
        return getObserved();
    }

    /** Returns the type, as {@link #getType()}. */
    default DataType type() {
        return getType();
    }
}
