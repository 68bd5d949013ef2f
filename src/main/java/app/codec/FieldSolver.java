package app.codec;

/**
 * Evaluates compiled filters over the results of the comparator rows.
 */
final class FieldSolver {
    /** A filter the decoder cannot evaluate. */
    static final FilterNode NO_SOLUTION = new FilterNode() {
        @Override
        void emit(KeyEncoder visitor) throws LayoutException {
            throw new LayoutException("the filter compares with a value that is not constant");
        }

        @Override
        boolean matches(int field) {
            return false;
        }
    };

    private FieldSolver() {
    }

    /** Value of the filter when the rows whose bits are set in {@code rows} match. */
    static boolean evaluate(FilterNode node, int rows) {
        if (node instanceof BinaryCondition)
            return ((BinaryCondition) node).evaluate(rows);
        FieldCondition leaf = (FieldCondition) node;
        boolean match = (rows >> leaf.bitIndex & 1) != 0;
        return leaf.negated ? !match : match;
    }

    /** The row combinations (a bit for each of the 16) for which the filter holds. */
    static int passCombinations(FilterNode node) {
        int mask = 0;
        for (int rows = 0; rows < 16; rows++)
            if (evaluate(node, rows))
                mask |= 1 << rows;
        return mask;
    }
}
