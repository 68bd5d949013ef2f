/*
 * Wraps a single non-null indexable value as an expression whose type, constancy, evaluation,
 * equality and hash all come straight from that value. Substitution builds a new wrapper around
 * the substituted value. Visiting may replace the value in place, while the type stays the one
 * taken from the original value at construction.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;

/** Simple encapsulation for an {@link Indexable} value. */
public class ConstructorCall extends BaseExpr {
  // Never null
  private Indexable value;

  public ConstructorCall(Indexable value) {
    // value.getType() dereferences value before anything is stored, so a null value fails here
    // with NullPointerException and the field stays non-null.
    super(value.getType());
    this.value = value;
  }

  /** Performs substitution on {@link #value} */
  public ConstructorCall substituteCall(ValueVisitor environment) {
    return new ConstructorCall(value.substituteIndexable(environment));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof ConstructorCall)) return false;
    ConstructorCall other = (ConstructorCall) obj;
    return value.equals(other.value);
  }

  @Override
  public Value evaluate(Evaluator evaluator) throws EvaluationException {
    return value.evaluate(evaluator);
  }

  @Override
  public List getChildren() {
    // Arrays.asList gives a fixed-size one-element list, so adding to or removing from it throws
    // UnsupportedOperationException.
    return Arrays.asList(value);
  }

  @Override
  public ExprCategory getCategory() {
    return ExprCategory.CONSTRUCTOR;
  }

  public Indexable getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public boolean isConstant() {
    return value.isConstant();
  }

  @Override
  public void accept(Visitor visitor, Object associationHelper) {
    if (visitor.enter(this, associationHelper)) {
      value = (Indexable) visitor.visit(value, associationHelper);
    }
    visitor.leave(this, associationHelper);
  }

  @Override
  public Expression substitute6(ValueVisitor environment) {
    return substituteCall(environment);
  }

  @Override
  public Node2 substitute(ValueVisitor environment) {
    return substituteCall(environment);
  }
}
