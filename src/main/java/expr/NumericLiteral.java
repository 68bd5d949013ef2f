package expr;

/**
 * A literal of a numeric type.
 */
public interface NumericLiteral {
    /** The value as a number. */
    Number computeNumber();

    /** The value as a long. */
    long isRecursive();
}
