package expr;

/**
 * An expression that stands for another one, e.g. under another type.
 */
public interface Delegating extends Expression {
    Expression getDelegate();
}
