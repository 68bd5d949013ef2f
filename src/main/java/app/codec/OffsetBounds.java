package app.codec;

/** Key words a filter value is written to: those of a comparison. */
class OffsetBounds implements alloc.FieldRange {
    final int offset;
    final int count;
    final FieldCondition condition;

    OffsetBounds(int offset, int count, FieldCondition condition) {
        this.offset = offset;
        this.count = count;
        this.condition = condition;
    }

    /** The comparator row. */
    public int getField() {
        return condition.bitIndex;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
