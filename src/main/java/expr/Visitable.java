package expr;

/**
 * A named expression a reference resolves to.
 */
public interface Visitable {
    String getName();

    Expression getNode();

    void accept(Visitor visitor, Object arg);
}
