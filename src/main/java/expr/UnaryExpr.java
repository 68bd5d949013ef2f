/*
 * Represents a unary operator applied to one operand. The result type comes from the operator's
 * resultType for the operand type, which is stored separately. Binding and evaluation are handed
 * to the Evaluator's simplifyUnary and evalUnary. NOT, BIT_NOT and NEG are the only operators
 * reported as negatable, and negating any of them yields the bare operand.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;
import types.DataType;

public class UnaryExpr extends UnaryExpr2 {

    private static final List childSpecs = Arrays.asList(
            new OpSpec("op", UnaryExpr.class, Expression.class),
            new OperandSpec("operand", UnaryExpr.class, UnaryOp.class)
    );

    private final DataType operandType;

    public UnaryExpr(DataType type, UnaryOp op, DataType operandType, Expression operand) {
        // The first constructor argument is not used; the node's type is always
        // op.resultType(operandType).
        super(op.resultType(operandType), op, operand);
        this.operandType = operandType;
    }

    public UnaryExpr(DataType type, UnaryOp op, Expression operand) {
        // Takes the operand type from the operand itself.
        this(type, op, operand.getType(), operand);
    }

    public UnaryExpr substituteUnary(ValueVisitor valueVisitor) {
        // Keeps the stored operandType instead of reading it from the substituted operand.
        return new UnaryExpr(getType(), (UnaryOp) op, this.operandType, this.operand.substitute6(valueVisitor));
    }

    @Override
    public Expression bind(Evaluator evaluator) {
        return evaluator.simplifyUnary(this);
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        return evaluator.evalUnary(this);
    }

    @Override
    public ExprCategory getCategory() {
        return ((UnaryOp) op).getCategory();
    }

    public DataType getOperandType() {
        return operandType;
    }

    @Override
    public Expression negate() {
        // negate requires an operator for which isNegation holds. For every operator it returns
        // the operand, so negating NEG x gives x.
        assert isNegation();
        switch ((UnaryOp) op) {
            default:
                return operand;
        }
    }

    /** Whether this is the logical negation NOT. */
    public boolean isDoubleNegation() {
        return op == UnaryOp.NOT;
    }

    @Override
    public boolean isNegation() {
        switch ((UnaryOp) op) {
            case NOT:
            case BIT_NOT:
            case NEG: return true;
            default: return false;
        }
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        // The operand is visited, and replaced, only when enter returns true; leave always runs.
        if (visitor.enter(this, arg))
            this.operand = visitor.visit(operand, arg);
        visitor.leave(this, arg);
    }

    @Override
    public Expression substitute6(ValueVisitor valueVisitor) {
        return substituteUnary(valueVisitor);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substituteUnary(valueVisitor);
    }
}
