package expr;

import app.workflow.ValueVisitor;
import types.UnionField;

public class ColumnRef2 extends ExpressionBase {
    private Expression inner;
    private final UnionField column;

    public ColumnRef2(Expression inner, UnionField column) {
        super(column.getType());
        assert inner.getType().isUnion();
        this.inner = inner;
        this.column = column;
    }

    public TypedExpression substituteField(ValueVisitor valueVisitor) {
        return new ColumnRef2(this.inner.substitute6(valueVisitor), this.column);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnRef2))
            return false;
        if (obj == this)
            return true;
        final ColumnRef2 u = (ColumnRef2) obj;
        return column == u.column && inner.equals(u.inner);
    }

    @Override
    public Expression getTarget() {
        return getInner();
    }

    public String getColumnName() {
        return column.name();
    }

    @Override
    public Category getName() {
        return inner.getName();
    }

    public Expression getInner() {
        return inner;
    }

    @Override
    public int hashCode() {
        return 31 * inner.hashCode() + column.name().hashCode();
    }

    @Override
    public boolean isConstant() {
        return inner.isConstant();
    }

    @Override
    public boolean isNullable() {
        return inner.isNullable();
    }

    @Override
    public void accept(Visitor visitor, Object o) {
        if (visitor.enter(this, o)) {
            inner = visitor.visit(inner, o);
            assert inner != null;
        }
    }

    @Override
    public Expression substitute6(ValueVisitor valueVisitor) {
        return substituteField(valueVisitor);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substituteField(valueVisitor);
    }
}
