/*
 * Represents a BOOLEAN-typed expression that tests its operand with a NullCheck and leaves
 * evaluation to the Evaluator's evalNullTest. Negation swaps IS_NULL and IS_NOT_NULL and keeps the
 * same operand object. Substitution builds a new NullTest with a substituted operand.
 */
package expr;

import app.workflow.ValueVisitor;
import types.DataType;

public class NullTest extends UnaryExpr2 {

    public NullTest(NullCheck check, Expression operand) {
        super(DataType.BOOLEAN_TYPE, check, operand);
    }

    @Override
    public Expression substitute6(ValueVisitor valueVisitor) {
        return new NullTest((NullCheck) op, this.operand.substitute6(valueVisitor));
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        return evaluator.evalNullTest(this);
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.NULLTEST;
    }

    @Override
    public Expression negate() {
        // The negated test shares this node's operand instead of copying it.
        return new NullTest(this.op == NullCheck.IS_NULL ? NullCheck.IS_NOT_NULL : NullCheck.IS_NULL, this.operand);
    }

    @Override
    public boolean isNegation() {
        // This node always reports itself as negatable, because negate can flip either check.
        return true;
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        // The operand is visited, and replaced by the visitor's result, only if enter returns
        // true; leave always runs.
        if (visitor.enter(this, arg))
            this.operand = visitor.visit(operand, arg);
        visitor.leave(this, arg);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substitute6(valueVisitor);
    }
}
