package app.workflow;

import expr.ColumnAccess;
import expr.ConstantReference;
import expr.DefaultVisitor;
import expr.Expression;
import expr.NamedReference;

/**
 * Visitor that replaces references in expressions with the results of a {@link ValueVisitor}.
 */
public class ReplacingTransformer extends
    DefaultVisitor {

    /**
     * Last replacement found by a visit method; it is compared by identity with the saved value.
     */
    private Expression result;

    protected ReplacingTransformer() {
    }

    /**
     * Returns the replacement of the given expression, or the expression itself if it was not replaced.
     */
    public Expression replaceExpression(Expression expr, ValueVisitor subst) {
        // The current result is saved so that nested calls do not pass their result to the outer
        // call.
        Expression saved = result;
        super.visit(expr, subst);
        // Changed by identity means a visit method set a replacement; it is returned and the saved
        // value is restored.
        if (result != saved) {
            Expression r = result;
            result = saved;
            return r;
        }
        // If no visit method fires, the input expression itself is returned.
        return expr;
    }

    /** A substitution visitor for column access. */
    public boolean visitColumnAccess(ColumnAccess op,
                                     ValueVisitor subst) {
        // replace column access with a new expression
        Expression newExpr = subst.visitColumnAccess(op);
        assert newExpr != null;
        // The span is copied only when a different ColumnAccess on an owner of the same name
        // replaces the original. Owner names are compared with equals, so both owners need
        // non-null names.
        if (op != newExpr && newExpr instanceof ColumnAccess &&
            op.getOp().getOwner().name()
                .equals(((ColumnAccess) newExpr).getOp().getOwner().name())) {
            // keep the old span if a column access gets replaced by a column access on the same owner
            newExpr.setSpan(op.getSpan());
        }
        // Unlike the constant and named cases, this method returns true.
        result = newExpr;
        return true;
    }

    /** A substitution visitor for constant reference. */
    public boolean visitConstantReference(ConstantReference w,
                                          ValueVisitor subst) {
        // Whatever the substitution returns becomes the result, even if it is the same reference.
        result = subst.visitConstant(w);
        return false;
    }

    /** A substitution visitor for named reference. */
    public boolean visitNamedReference(NamedReference x,
                                       ValueVisitor subst) {
        result = subst.visitNamed(x);
        return false;
    }

    /** A substitution visitor for named reference (Visitor interface). */
    @Override
    public boolean enter(NamedReference x, Object arg) {
        // The argument must be a ValueVisitor; anything else throws ClassCastException.
        return visitNamedReference(x, (ValueVisitor) arg);
    }

    /** A substitution visitor for constant reference (Visitor interface). */
    @Override
    public boolean enter(ConstantReference w,
                                          Object arg) {
        return visitConstantReference(w, (ValueVisitor) arg);
    }

    /** A substitution visitor for column access (Visitor interface). */
    @Override
    public boolean enter(ColumnAccess op, Object arg) {
        return visitColumnAccess(op, (ValueVisitor) arg);
    }

    /**
     * Visit an expression and return its replacement.
     */
    @Override
    public Expression visit(Expression expression, Object arg) {
        // Routes every generic visit through replaceExpression, so the save and restore of result
        // also applies here.
        return replaceExpression(expression, (ValueVisitor) arg);
    }
}
