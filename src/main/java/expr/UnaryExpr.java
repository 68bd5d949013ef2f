package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;
import types.DataType;

public class UnaryExpr extends AbstractUnaryExpr {

    private static final List childSpecs = Arrays.asList(
            new OpSpec("op", UnaryExpr.class, Expression.class),
            new OperandSpec("operand", UnaryExpr.class, UnaryOp.class)
    );

    private final DataType operandType;

    public UnaryExpr(DataType type, UnaryOp op, DataType operandType, Expression operand) {
        super(op.resultType(operandType), op, operand);
        this.operandType = operandType;
    }

    public UnaryExpr(DataType type, UnaryOp op, Expression operand) {
        this(type, op, operand.getType(), operand);
    }

    public UnaryExpr substituteUnary(ValueVisitor valueVisitor) {
        return new UnaryExpr(getType(), (UnaryOp) op, this.getType(), this.operand.copy(valueVisitor));
    }

    @Override
    public Expression bind(Evaluator evaluator) {
        return evaluator.bindUnary(this);
    }

    @Override
    public Value compile(Evaluator evaluator) throws EvaluationException {
        return evaluator.compileUnary(this);
    }

    @Override
    public ExprCategory getKind() {
        return ((UnaryOp) op).getCategory();
    }

    public DataType getOperandType() {
        return operandType;
    }

    @Override
    public Expression isComposite() {
        assert isNegation();
        switch ((UnaryOp) op) {
            default:
                return operand;
        }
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
    public void accept(NodeVisitor visitor, Object arg) {
        if (visitor.enter(this, arg))
            this.operand = visitor.visit(operand, arg);
        visitor.leave(this, arg);
    }

    @Override
    public Expression copy(ValueVisitor valueVisitor) {
        return substituteUnary(valueVisitor);
    }

    @Override
    public TreeNode substitute(ValueVisitor valueVisitor) {
        return substituteUnary(valueVisitor);
    }
}
