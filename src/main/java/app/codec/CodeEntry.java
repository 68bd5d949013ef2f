package app.codec;

/**
 * A repeating group of a FIX message while its fields are entered in the tables:
 * the tags that open and close it, and its nesting level.
 */
class CodeEntry {

    final int startCode;
    final int endCode;
    final int endValue;
    final int startValue;

    /** The enclosing group, while on the stack. */
    CodeEntry parent;

    /** Nesting level, 0 for an outermost group. */
    int level;

    CodeEntry(int startCode, int endCode, int endValue, int startValue) {
        this.startCode = startCode;
        this.endCode = endCode;
        this.endValue = endValue;
        this.startValue = startValue;
    }
}
