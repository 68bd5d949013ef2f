package app.codec;

/** A filter node that combines two others. */
abstract class BinaryCondition extends FilterNode {
    final FilterNode left;
    final FilterNode right;

    BinaryCondition(FilterNode left, FilterNode right) {
        this.left = left;
        this.right = right;
        left.output = this;
        right.output = this;
    }

    @Override
    boolean matches(int field) {
        return left.matches(field) || right.matches(field);
    }

    /** Value of the filter when the rows set in {@code rows} match. */
    abstract boolean evaluate(int rows);
}
