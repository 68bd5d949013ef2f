package app.codec;

import expr.Expression;
import expr.Symbol;

import java.util.Iterator;
import java.util.Set;

/**
 * A comparison of a message field with a constant or a filter value: a comparator on each of
 * the key words the field takes.
 */
class FieldCondition extends FilterNode {
    /** Whether the row's result is negated (an inequality of a field of several words). */
    final boolean negated;
    private final int operator;
    final Symbol field;
    /** First key word of the field. */
    final int offset;
    /** Key words of the field. */
    final int size;
    final Expression constant;

    /** The comparator row the condition is placed in. */
    int bitIndex = -1;

    FieldCondition(boolean negated, int operator, Symbol field, int offset, int size, Expression constant) {
        this.negated = negated;
        this.operator = operator;
        this.field = field;
        this.offset = offset;
        this.size = size;
        this.constant = constant;
    }

    /** Comparator code: 1 equal, 2 not equal, 3 less, 4 greater, 5 less or equal, 6 greater or equal. */
    int getOperator() {
        return operator;
    }

    @Override
    void emit(KeyEncoder visitor) throws LayoutException {
        visitor.visitComparison(this);
    }

    @Override
    boolean matches(int index) {
        return index >= offset && index < offset + size;
    }

    /**
     * Whether the condition can share a row with the conditions of {@code row}: a row is
     * the conjunction of its comparators, so the conditions must use other key words, and a
     * negated condition needs a row of its own.
     */
    boolean isCompatibleWithAll(Set row) {
        for (Iterator i = row.iterator(); i.hasNext();) {
            FieldCondition other = (FieldCondition) i.next();
            if (negated || other.negated)
                return false;
            if (offset < other.offset + other.size && other.offset < offset + size)
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return field.getName() + " #" + operator + " " + constant;
    }
}
