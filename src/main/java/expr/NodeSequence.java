package expr;

import java.util.Iterator;
import java.util.List;

/**
 * An ordered sequence of statements.
 */
public interface NodeSequence extends Iterable {
    /** Appends a statement. */
    void add(Conditional statement);

    /** Wraps the expression as a statement and appends it. */
    WrapperExpr2 lookup(Expression expr);

    /** Wraps the expression as a statement and appends it, as {@link #lookup(Expression)}. */
    default WrapperExpr2 add(Expression expr) {
        return lookup(expr);
    }

    /** [Conditional] */
    List getAll();

    Iterator iterator();
}
