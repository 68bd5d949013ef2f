package expr;

import app.workflow.ValueVisitor;
import types.DataType;

/** Abstract binding of a {@link VariableExpr} target to an argument expression */
public abstract class Binding2 extends AttributedNode implements Copyable {

  /** Target variable of this binding */
  protected VariableExpr target;

  /** Argument of the binding */
  protected Expression argument;

  /**
   * @param source Target variable of this binding
   * @param argument Argument of the binding
   */
  protected Binding2(VariableExpr source, Expression argument) {
    // Fields stay non-final because a subclass's accept replaces them with what the visitor
    // returns.
    this.target = source;
    this.argument = argument;
  }

  /**
   * Creates a substituted copy of this instance
   *
   * @param environment Used by the substitution for value inquiry
   */
  public abstract Binding2 substituteBinding(ValueVisitor environment);

  @Override
  public DataType getType() {
    return target.getType();
  }

  /** Argument of the binding */
  public final Expression getArgument() {
    return argument;
  }

  /** Target variable of this binding */
  public final VariableExpr getTarget() {
    return target;
  }

  @Override
  public Node2 substitute(ValueVisitor environment) {
    // Both substitute and copy route to substituteBinding, so a subclass only has to implement
    // that one method.
    return substituteBinding(environment);
  }

  @Override
  public Copyable copy(ValueVisitor environment) {
    return substituteBinding(environment);
  }
}
