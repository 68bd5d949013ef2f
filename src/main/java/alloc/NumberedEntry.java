package alloc;

import expr.Expression;

final class NumberedEntry implements Entry {
    private final int id;
    private final Expression value;

    NumberedEntry(int id, Expression expr) {
        this.id = id;
        this.value = expr;
    }

    @Override
    public Expression getValue() {
        return value;
    }

    @Override
    public int getIndex() {
        return id;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
