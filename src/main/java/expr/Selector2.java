package expr;

import java.util.List;

/** A map initializer: a value for each key.
 */
public interface Selector2 extends Expression {
    /** The keys and their values. [ExpressionPair] */
    List getPairs();
}
