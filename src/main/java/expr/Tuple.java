package expr;

/** A node made of a tuple of other nodes; the kinds of tuple extend it.
 */
public abstract class Tuple extends ExprBase {
}
