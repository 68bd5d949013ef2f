package expr;

/**
 * An expression that gives access to a part of another expression.
 */
public interface Wrapper extends Expression {
    /** The expression this one accesses. */
    Expression getTarget();
}
