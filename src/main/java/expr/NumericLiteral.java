package expr;

import types.DataType;

/**
 * A literal of a numeric type.
 */
public interface NumericLiteral {
    DataType getType();

    /** The value as a number. */
    Number computeNumber();

    /** The value as a long. */
    long isRecursive();
}
