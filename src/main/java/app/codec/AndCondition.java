package app.codec;

/** Both filters hold. */
class AndCondition extends BinaryCondition {
    AndCondition(FilterNode left, FilterNode right) {
        super(left, right);
    }

    @Override
    void emit(KeyEncoder visitor) throws LayoutException {
        visitor.visitAnd(this);
    }

    @Override
    boolean evaluate(int rows) {
        return FieldSolver.evaluate(left, rows) && FieldSolver.evaluate(right, rows);
    }
}
