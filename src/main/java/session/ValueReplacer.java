package session;

import expr.AssignExpr;
import expr.BinaryExpr;
import expr.CaseExpression;
import expr.Conditional;
import expr.EnumConstant;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.NodeSequence;
import expr.DefaultVisitor;
import expr.Statement;
import expr.SwitchStatement;

import java.util.Iterator;
import java.util.List;

/**
 * This class is used to replace the symbol referenced in the expression with
 * the values of a ReplacementSpec.
 */
class ValueReplacer extends DefaultVisitor {
  private final ExpressionBuilder builder;
  private Expression current;
  ValueReplacer(ExpressionBuilder builder) { this.builder = builder; }
  public Expression replaceIn(Expression outer, ReplacementSpec spec) {
    // the visit may replace the current expression; the previous one is restored afterwards
    Expression _current = current;
    try {
      current = outer;
      outer.accept(this, spec);
      // The handlers may have swapped the root, so the possibly new expression is returned.
      return current;
    } finally {
      current = _current;
    }
  }

  // replaces in each statement of the list
  public void replaceIn(NodeSequence statements, ReplacementSpec spec) {
    for (Object statement : statements)
      visit((Conditional) statement, spec);
  }

  // replaces the assigned value if it is the target
  public void replaceInArg(AssignExpr assign, ReplacementSpec spec) {
    // Only the first value is used; an empty values list throws IndexOutOfBoundsException.
    if ((spec.target.equals(assign.getValue())))
      assign.setValue((Expression) spec.values.get(0));
  }

  // replaces a comparison against the target with a chain of comparisons against the values
  public void replaceInCompare(BinaryExpr cmp, ReplacementSpec spec) {
    Expression replacement = null;
    // The target may be on either side; the other operand is kept.
    if (spec.target.equals(cmp.getLeft()))
      replacement = cmp.getRight();
    else if (spec.target.equals(cmp.getRight()))
      replacement = cmp.getLeft();
    // Only EQ and NEQ are rewritten; any other operator against the target trips the assertion.
    if (replacement != null)
    switch (cmp.getOp()) {
      case EQ:
        // e.g. x == S with values A, B becomes x == A || x == B.
        current = equalityChain(replacement, spec);
        break;
      case NEQ:
        // x != S with values A, B becomes x != A && x != B.
        current = inequalityChain(replacement, spec);
        break;
      default:
        assert false : cmp.getOp();
    }
  }

  // We have to define a selection expression that selects this value
  public void replaceInPhi(SwitchStatement node, ReplacementSpec spec) {
    List cases = node.getCaseStatements();
    int exprs = cases.size();

    for (int i = 0; i < exprs; i++) {
      CaseExpression aCase = (CaseExpression) cases.get(i);
      if (!spec.target.equals (aCase.getValueExpression ()))
        continue;
      // the matched case takes the last value, a new case is inserted for each of the others
      aCase.setValueExpression((Expression) spec.values.get(spec.values.size()-1));
      for (int j=0; j < spec.values.size()-1; j++) {
        CaseExpression newCase = builder.caseWhen((Expression) spec.values.get(j), new Statement[0]);
        node.addCaseStatement(i + j, newCase);
      }
      break;
    }
  }

  private Expression equalityChain(Expression left, ReplacementSpec spec) {
    Expression tuple = null;
    for (Iterator ei = spec.values.iterator(); ei.hasNext(); )
      if (tuple == null)
        tuple = builder.equal(left, (EnumConstant) ei.next());
      else
        tuple = builder.or(tuple, builder.equal(left, (EnumConstant) ei.next()));
    return tuple;
  }

  private Expression inequalityChain(Expression left, ReplacementSpec spec) {
    Expression tuple = null;
    for (Iterator ei = spec.values.iterator(); ei.hasNext(); )
      if (tuple == null)
        tuple = builder.notEqual (left, (EnumConstant) ei.next());
      else
        tuple = builder.and(tuple, builder.notEqual (left, (EnumConstant) ei.next()));
    return tuple;
  }

  @Override
  public void leave(SwitchStatement switchStatement,Object o) {
    replaceInPhi(switchStatement,(ReplacementSpec)o);
  }

  @Override
  public void leave(BinaryExpr binaryExpr,Object o) {
    replaceInCompare(binaryExpr,(ReplacementSpec)o);
  }

  @Override
  public void leave(AssignExpr assignExpr,Object o) {
    replaceInArg(assignExpr,(ReplacementSpec)o);
  }

  @Override
  public
  Expression visit(Expression expr,Object o) {
    return replaceIn(expr,(ReplacementSpec)o);
  }
}
