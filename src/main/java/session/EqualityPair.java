package session;

import expr.Symbol;
import types.DataType;

/**
 * A column of the first input compared for equality with a column of the second.
 */
class EqualityPair {
    final Symbol left;
    final Symbol right;
    final DataType commonType;

    EqualityPair(Symbol left, Symbol right, DataType commonType) {
        this.left = left;
        this.right = right;
        this.commonType = commonType;
    }
}
