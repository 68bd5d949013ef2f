package expr;

import app.workflow.ValueVisitor;
import types.DataType;

public abstract class VariableExpr extends TypedExpression {
    private final boolean nullable;

    public VariableExpr(DataType type) {
        this(type, true);
    }

    public VariableExpr(DataType type, boolean nullable) {
        super(type);
        this.nullable = nullable;
    }

    public final VariableExpr substituteVariable(ValueVisitor valueVisitor) {
        return this;
    }

    public abstract String getVariableName();

    @Override
    public Category getName() {
        return Category.VARIABLE;
    }

    @Override
    public final boolean isConstant() {
        return false;
    }

    @Override
    public boolean isNullable() {
        return this.nullable;
    }

    @Override
    public void accept(NodeVisitor visitor, Object arg) {
        visitor.leave(this, arg);
    }

    @Override
    public Expression copy(ValueVisitor valueVisitor) {
        return substituteVariable(valueVisitor);
    }

    @Override
    public TreeNode substitute(ValueVisitor valueVisitor) {
        return substituteVariable(valueVisitor);
    }

}
