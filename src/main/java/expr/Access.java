/*
 * Pairs a variable target with an indexable argument. substituteProjection builds a new Access
 * from the substituted target and the substituted argument, and all three substitution entry
 * points return that result. Visiting may replace both children in place.
 */
package expr;

import app.workflow.ValueVisitor;

/** Binding of a {@link VariableExpr} target to an {@link Indexable} argument. */
public class Access extends Binding2 {

  public Access(VariableExpr source, Indexable argument) {
    super(source, argument);
  }

  /** Substitutes both the target and the argument */
  public Access substituteProjection(ValueVisitor environment) {
    return new Access(
        target.substituteVariable(environment),
        ((Indexable) argument).substituteIndexable(environment));
  }

  @Override
  public void accept(Visitor visitor, Object associator) {
    // Children are visited and replaced only when enter returns true; leave is called in both
    // cases.
    if (visitor.enter(this, associator)) {
      target = (VariableExpr) visitor.visit(target, associator);
      if (argument != null) argument = (Indexable) visitor.visit(argument, associator);
    }
    visitor.leave(this, associator);
  }

  @Override
  public Binding2 substituteBinding(ValueVisitor environment) {
    return substituteProjection(environment);
  }

  @Override
  public Copyable copy(ValueVisitor environment) {
    return substituteProjection(environment);
  }

  @Override
  public Node2 substitute(ValueVisitor environment) {
    return substituteProjection(environment);
  }
}
