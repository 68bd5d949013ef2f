package app.codec;

import bits.IntSet;

/** Intermediate representation of a filter. */
abstract class FilterNode {
    /** Condition that is also notified of marked indices. */
    BinaryCondition output;

    /** Field indices marked on this node. */
    IntSet matched;

    /** Emits this node into the encoder. */
    abstract void emit(KeyEncoder visitor) throws LayoutException;

    abstract boolean matches(int field);

    /**
     * The matched set is created on the first mark, and every mark is also forwarded to output
     * when output is set.
     */
    void mark(int op) {
        if (matched == null)
            matched = new IntSet(32);
        matched.add(op);
        if (output != null)
            output.mark(op);
    }
}
