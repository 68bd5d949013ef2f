/*
 * Serves as the base for named variable expressions that are never constant and are nullable
 * unless constructed otherwise. Substitution returns the same node, so copies of enclosing
 * expressions share their variables. Visiting calls only the visitor's enter hook.
 */
package expr;

import app.workflow.ValueVisitor;
import types.DataType;

public abstract class VariableExpr extends TypedExpression {
    private final boolean nullable;

    public VariableExpr(DataType type) {
        // Variables default to nullable.
        this(type, true);
    }

    public VariableExpr(DataType type, boolean nullable) {
        super(type);
        this.nullable = nullable;
    }

    public final VariableExpr substituteVariable(ValueVisitor valueVisitor) {
        // Returns this node, so a substituted tree keeps the same variable object; the method is
        // final, so subclasses cannot change this.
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
    public void accept(Visitor visitor, Object arg) {
        // Only enter is called; there are no children and no leave call.
        visitor.enter(this, arg);
    }

    @Override
    public Expression substitute6(ValueVisitor valueVisitor) {
        return substituteVariable(valueVisitor);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substituteVariable(valueVisitor);
    }

}
