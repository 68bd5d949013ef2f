/*
 * A case node that keeps a label, a condition and a body through LoopNode, plus its own nullable
 * subject and else branch. The visitor-taking overrides all delegate to copy(ValueVisitor) and the
 * filter-taking ones to copy(NodeFilter); each copy builds a new CaseExpr and leaves this one
 * unchanged. accept, by contrast, rewrites the children of this node in place.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;

/** A case expression with an optional subject, a condition, an else branch and a body.
 */
public class CaseExpr extends LoopNode {
    /** The subject of the case; may be {@code null}. */
    private Node2 condition2;
    /** The else branch; may be {@code null}. */
    private Expression elseExpr;

    public CaseExpr(String label, Node2 condition2, Expression condition, Expression elseExpr, Conditional body) {
        super(label, condition, body);
        this.condition2 = condition2;
        this.elseExpr = elseExpr;
    }

    public CaseExpr copy(ValueVisitor subst) {
        // Each nullable part is substituted only when present, so a missing subject, condition or
        // else branch stays null in the copy; the body is resolved with the same visitor.
        return new CaseExpr(name, condition2 == null ? null : condition2.substitute(subst), condition == null ? null : condition.substitute6(subst), elseExpr == null ? null : elseExpr.substitute6(subst), body.resolve(subst));
    }

    public CaseExpr copy(NodeFilter filter) {
        try {
            if (false) {
                throw (WorkflowRuntimeException) null;
            }
            // Only the body sees the filter; the subject, condition and else branch are
            // substituted with a null visitor.
            return new CaseExpr(name, condition2 == null ? null : condition2.substitute((ValueVisitor) null), condition == null ? null : condition.substitute6((ValueVisitor) null), elseExpr == null ? null : elseExpr.substitute6((ValueVisitor) null), body.pruneExpression(filter));
        } catch (WorkflowRuntimeException e) {
            // Any WorkflowRuntimeException escaping the copy is rethrown wrapped in an Error.
            throw new Error(e);
        }
    }

    public Expression getElse() {
        return elseExpr;
    }

    public Node2 getCondition2() {
        return condition2;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        if (visitor.enter(this, context)) {
            // Children are visited in the order subject, condition, else branch, body, and each is
            // replaced by what the visitor returns; null parts are skipped, while the body has no
            // null check.
            if (condition2 != null)
                condition2 = visitor.visit(condition2, context);
            if (condition != null)
                condition = visitor.visit(condition, context);
            if (elseExpr != null)
                elseExpr = visitor.visit(elseExpr, context);
            body = visitor.visit(body, context);
        }
        // leave runs even when enter returned false and the children were skipped.
        visitor.leave(this, context);
    }

    @Override
    public Conditional pruneExpression(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Conditional resolve(ValueVisitor subst) {
        return copy(subst);
    }

    @Override
    public Node2 substitute(ValueVisitor subst) {
        return copy(subst);
    }

    @Override
    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Statement substitute4(ValueVisitor subst) {
        return copy(subst);
    }
}
