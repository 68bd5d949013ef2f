/*
 * Lays filter conditions out in a table of four rows by 32 field slots and stores an operator code
 * and a key value in each slot. The tree is walked through emit callbacks. An AND keeps both sides
 * in the current row, while an OR moves to the next row before its right side, so alternatives
 * land in separate rows. A comparison also moves on when it conflicts with conditions already in
 * its row, and a comparison reached with all four rows used raises LayoutException.
 */
package app.codec;

import collections.IdentityHashSet;
import expr.Value;
import types.DataType;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import codec.BufferUtil;

/** Encodes filter nodes into per-row key values and operator codes. */
class KeyEncoder {

    /** Constant key values per row and field index. */
    final long[][] values = new long[4][32];

    /** Operator codes per row and field index. */
    final int[][] offsets = new int[4][32];

    /**
     * One identity set per row, holding the conditions placed there, for the compatibility check.
     */
    private final List sets = new ArrayList();

    private int row;

    private static final boolean assertionsOff = !FieldLayout.class.desiredAssertionStatus();

    KeyEncoder() {
        for (int i = 0; i < 4; ++i)
            sets.add(new IdentityHashSet());
    }

    void accept(FilterNode node) throws LayoutException {
        node.emit(this);
    }

    void visitAnd(AndCondition ctx) throws LayoutException {
        accept(ctx.left);
        accept(ctx.right);
    }

    void visitOr(OrCondition or) throws LayoutException {
        accept(or.left);
        advanceRow();
        accept(or.right);
    }

    void visitComparison(FieldCondition leaf) throws LayoutException {
        if (row >= sets.size())
            throw new LayoutException();
        if (!leaf.isCompatibleWithAll((Set)sets.get(row)))
            advanceRow();
        // The chosen row is recorded on the leaf.
        leaf.bitIndex = row;
        ((Set)sets.get(row)).add(leaf);

        DataType type = leaf.field.getType();
        int size = leaf.size;
        ByteBuffer bytes = null;
        // Each of the leaf's size words receives the operator code and marks its slot on the leaf;
        // when the constant is not a literal, only these codes are written.
        for (int ridx = 0; ridx < size; ++ridx) {
            int index = leaf.offset + ridx;
            offsets[row][index] = leaf.getOperator();
            leaf.mark(index);

            // Numeric kinds store the value as a long in the first word and return. MONEY stores
            // the unscaled value, so 12.34 becomes 1234.
            if (leaf.constant.isConstant()) {
                if (!assertionsOff && !(leaf.constant.getType().getKind() == type.getKind())) {
                    throw new AssertionError();
                }
                Object value = ((Value) leaf.constant).getValue();
                switch (type.getKind()) {
                case INT08:
                case INT16:
                case INT32:
                case INT64:
                case UINT08:
                case UINT16:
                case UINT32:
                case UINT64:
                case TIMESTAMP:
                case ENUM:
                    values[row][index] = ((Number) value).longValue();
                    return;
                case MONEY:
                    values[row][index] = ((BigDecimal) value).unscaledValue().longValue();
                    return;
                case STRING:
                    String str = value.toString();
                    // The string is encoded once and split into 8-byte words. With an encoded
                    // limit of 16 and size 3, words 0 and 1 come from bytes 0 and 8 and word 2 is
                    // 0. An empty string writes no values.
                    if (!str.isEmpty()) {
                        if (bytes == null) {
                            bytes = BufferUtil.encodePadded(str, true);
                            if (!assertionsOff)
                                if (bytes.limit() > (size * 8))
                                    throw new AssertionError();
                        }
                        int byte_off = ridx * 8;
                        if (byte_off < bytes.limit())
                            values[row][index] = bytes.getLong(byte_off);
                        else
                            values[row][index] = 0L;
                    }
                    break;
                default:
                    if (!assertionsOff)
                        throw new AssertionError(type);
                }
            }
        }
    }

    private void advanceRow() {
        row++;
        if (row >= 4) {
        }
    }
}
