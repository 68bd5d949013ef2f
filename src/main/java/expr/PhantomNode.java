/*
 * Constant expression node with a fixed array type that only carries a session. Two nodes are
 * equal, and hash alike, exactly when their sessions are equal. Substitution returns the node
 * itself.
 */
package expr;

import app.workflow.ValueVisitor;
import session2.Session;
import types.DataType;

/** Place-holder node bound to a session */
public class PhantomNode extends BaseExpr2 {

  private final Session session;

  public PhantomNode(Session session) {
    // The type is fixed to the array type whatever the session holds.
    super(DataType.ARRAY_TYPE);
    this.session = session;
  }

  public BaseExpr2 substituteSelf(ValueVisitor environment) {
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof PhantomNode)) {
      return false;
    }
    PhantomNode pn2 = (PhantomNode) obj;
    return session.equals(pn2.session);
  }

  /** Given session */
  public Session getSession() {
    return session;
  }

  @Override
  public Category getName() {
    return Category.PHANTOM;
  }

  @Override
  public int hashCode() {
    return session.hashCode();
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public void accept(Visitor visitor, Object associationHelper) {
    // Only enter is called, and its result is ignored: there are no children to walk and no leave
    // follows.
    visitor.enter(this, associationHelper);
  }

  @Override
  public Expression substitute6(ValueVisitor environment) {
    return substituteSelf(environment);
  }

  @Override
  public Node2 substitute(ValueVisitor environment) {
    return substituteSelf(environment);
  }
}
