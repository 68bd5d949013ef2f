/*
 * Binds an operand expression to a target VariableExpr. Substitution rebuilds the node from the
 * target's substituteVariable and the operand's substitute6. All three substitute entry points
 * route through substituteCast.
 */
package expr;

import app.workflow.ValueVisitor;

public class CastExpr extends Binding2 {

    public CastExpr(VariableExpr variable, Expression operand) {
        super(variable, operand);
    }

    public CastExpr substituteCast(ValueVisitor visitor) {
        // substituteVariable returns the same variable node, so the copy shares its target while
        // getting a substituted operand.
        return new CastExpr(this.target.substituteVariable(visitor), this.argument.substitute6(visitor));
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        // Children are visited only when enter returns true, and each field is replaced by what
        // the visitor returns. leave runs in both cases.
        if (visitor.enter(this, arg)) {
            // The visitor must return a VariableExpr for the target, or the cast throws
            // ClassCastException.
            this.target = (VariableExpr) visitor.visit((Expression) this.target, arg);
            if (argument != null) {
                this.argument = visitor.visit(this.argument, arg);
            }
        }
        visitor.leave(this, arg);
    }

    @Override
    public Binding2 substituteBinding(ValueVisitor valueVisitor) {
        return substituteCast(valueVisitor);
    }

    @Override
    public Copyable copy(ValueVisitor valueVisitor) {
        return substituteCast(valueVisitor);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substituteCast(valueVisitor);
    }
}
