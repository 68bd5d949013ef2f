package session;

import codegen.CompilerContext;
import expr.Conditional;
import expr.DoWhileStatement;
import expr.Expression;
import expr.DefaultVisitor;
import expr.IfStatement;
import expr.ListExpr;
import expr.Statement;

// Wraps the branches of if statements and the bodies of do-while loops in ListExpr blocks

class OperandWrapper extends DefaultVisitor {

  /**
   * A missing else branch stays null; branches that are already ListExpr are kept.
   */
  public boolean wrapOperands (IfStatement ifStmt, CompilerContext ctx) {
    Conditional expr = ifStmt.getThenStatement ();
    if (expr != null && !(expr instanceof ListExpr))
      ifStmt.setThenStatement (new ListExpr (expr));
    expr = ifStmt.getElseStatement ();
    if (expr != null && !(expr instanceof ListExpr))
      ifStmt.setElseStatement (new ListExpr (expr));
    // A null then branch is not wrapped, so it fails this assertion.
    assert ifStmt.getThenStatement () instanceof ListExpr;
    assert ifStmt.getElseStatement () == null || ifStmt.getElseStatement () instanceof ListExpr;
    return false;
  }

  public boolean wrapOperand (DoWhileStatement whileStmt, CompilerContext ctx) {
    // need to ensure the body of the loop is wrapped
    Conditional body = whileStmt.getBody ();
    // A null body is wrapped too, since instanceof is false for null.
    if (!(body instanceof ListExpr))
      whileStmt.setBody (new ListExpr (body));
    assert whileStmt.getBody () instanceof ListExpr;
    return false;
  }

  /** Wraps the branches and loop bodies within the statement; returns the statement. */
  public Conditional rewrite (Conditional statement, CompilerContext ctx) {
    // Rewrites in place and returns the same statement object.
    statement.accept (this, ctx);
    return statement;
  }

  /**
   * Reached through matchesExpression; this class always returns false.
   */
  protected boolean skipBody (Expression expr, CompilerContext ctx) {
    return false;
  }

  @Override
  protected boolean matchesExpression(Expression tuple, Object ctx) {
    return skipBody (tuple, (CompilerContext) ctx);
  }
  @Override
  public boolean enter(DoWhileStatement whileStmt, Object o) {
    return wrapOperand((DoWhileStatement)whileStmt,(CompilerContext)o);
  }

  @Override
  public boolean enter(IfStatement ifStmt, Object o) {
    return wrapOperands((IfStatement)ifStmt,(CompilerContext)o);
  }
}
