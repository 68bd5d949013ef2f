package app.codec;

/** Either filter holds. */
class OrCondition extends BinaryCondition {
    OrCondition(FilterNode left, FilterNode right) {
        super(left, right);
    }

    @Override
    void emit(KeyEncoder visitor) throws LayoutException {
        visitor.visitOr(this);
    }

    @Override
    boolean evaluate(int rows) {
        return FieldSolver.evaluate(left, rows) || FieldSolver.evaluate(right, rows);
    }
}
