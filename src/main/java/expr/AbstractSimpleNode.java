package expr;

/**
 * A statement without children.
 */
public abstract class AbstractSimpleNode extends Statement {
}
