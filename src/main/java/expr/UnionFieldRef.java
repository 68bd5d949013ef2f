package expr;

import app.workflow.ValueVisitor;
import types.UnionField;

public class UnionFieldRef extends ExpressionBase {
    private Expression inner;
    private final UnionField column;

    public UnionFieldRef(Expression inner, UnionField column) {
        super(column.getType());
        assert inner.getType().isUnion();
        this.inner = inner;
        this.column = column;
    }

    public TypedExpression substituteField(ValueVisitor valueVisitor) {
        return new UnionFieldRef(this.inner.copy(valueVisitor), this.column);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnionFieldRef))
            return false;
        if (obj == this)
            return true;
        final UnionFieldRef u = (UnionFieldRef) obj;
        return column == u.column;
    }

    @Override
    public Expression unwrap() {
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
    public void accept(NodeVisitor visitor, Object o) {
        if (visitor.enter(this, o)) {
            inner = visitor.visit(inner, o);
            assert inner != null;
        }
    }

    @Override
    public Expression copy(ValueVisitor valueVisitor) {
        return substituteField(valueVisitor);
    }

    @Override
    public TreeNode substitute(ValueVisitor valueVisitor) {
        return substituteField(valueVisitor);
    }
}
