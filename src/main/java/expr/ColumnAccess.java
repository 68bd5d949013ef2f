/*
 * An expression node that wraps another expression and takes its type from a Symbol, fixed at
 * construction. Constancy, nullability and name category are read from the wrapped expression,
 * while equality and hashing use both the expression and the symbol.
 */
package expr;

import app.workflow.ValueVisitor;

/** Pairs an expression with a symbol that supplies its type.
 */
public class ColumnAccess extends ExpressionBase {
    private Expression expr;
    private final Symbol op;

    /**
     * @param expr the wrapped expression.
     * @param op the symbol that supplies the type.
     */
    public ColumnAccess(Expression expr, Symbol op) {
        super(op.getType());
        assert expr != null;
        assert op != null;
        this.expr = expr;
        this.op = op;
    }

    @Override
    public Expression substitute6(ValueVisitor subst) {
        // With a visitor, the whole node is handed to visitColumnAccess. With null, it is rebuilt
        // around a recursively substituted copy of the wrapped expression, keeping the same
        // symbol.
        return (subst != null) ? subst.visitColumnAccess(this) : new ColumnAccess(expr.substitute6(subst), op);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (!(o instanceof ColumnAccess))
            return false;
        ColumnAccess other = (ColumnAccess) o;
        return expr.equals(other.expr) && op.equals(other.op);
    }

    @Override
    public Expression getTarget() {
        return getExpr();
    }

    public Symbol getOp() {
        return op;
    }

    @Override
    public Category getName() {
        return expr.getName();
    }

    public Expression getExpr() {
        return expr;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal nodes hash alike.
        return 31 * expr.hashCode() + op.hashCode();
    }

    @Override
    public boolean isConstant() {
        return expr.isConstant();
    }

    @Override
    public boolean isNullable() {
        return expr.isNullable();
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        if (visitor.enter(this, context)) {
            // The wrapped expression is replaced by the visitor's result, which must not be null.
            this.expr = visitor.visit(expr, context);
            assert expr != null;
        }
    }

    @Override
    public Node2 substitute(ValueVisitor subst) {
        return substitute6(subst);
    }
}
