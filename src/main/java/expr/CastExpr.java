package expr;

import app.workflow.ValueVisitor;

public class CastExpr extends VariableBinding {

    public CastExpr(VariableExpr variable, Expression operand) {
        super(variable, operand);
    }

    public CastExpr substituteCast(ValueVisitor visitor) {
        return new CastExpr(this.target.substituteVariable(visitor), this.argument.copy(visitor));
    }

    @Override
    public void accept(NodeVisitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            this.target = (VariableExpr) visitor.visit((Expression) this.target, arg);
            if (argument != null) {
                this.argument = visitor.visit(this.argument, arg);
            }
        }
        visitor.leave(this, arg);
    }

    @Override
    public VariableBinding substituteBinding(ValueVisitor valueVisitor) {
        return substituteCast(valueVisitor);
    }

    @Override
    public Copyable copy(ValueVisitor valueVisitor) {
        return substituteCast(valueVisitor);
    }

    @Override
    public TreeNode substitute(ValueVisitor valueVisitor) {
        return substituteCast(valueVisitor);
    }
}
