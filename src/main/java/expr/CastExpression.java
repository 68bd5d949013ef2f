package expr;

import app.workflow.ValueVisitor;
import java.util.Objects;
import types.DataType;

/**
 * Unary conversion expression.
 * @see ConversionType
 * @see StringValue
 */
public class CastExpression extends UnaryOperation
{
    private final StringValue targetType;
    public CastExpression(ConversionType op, DataType type, Expression arg, StringValue targetType) {
        super(type, op, arg);
        this.targetType = targetType;
    }
    public CastExpression substituteCast(ValueVisitor visitor) {
        return new CastExpression((ConversionType) op, this.getType(), operand.substituteExpression(visitor), targetType);
    }
    public boolean equals(Object arg) {
        if (!(arg instanceof CastExpression)) { return false; }
        CastExpression o = (CastExpression) arg;
        return op.equals(o.op)
            && operand.equals(o.operand)
            && Objects.equals(targetType, o.targetType);
    }
    public Value accept(Evaluator ev) throws EvaluationException {
        return ev.evaluate(this);
    }
    public ExprCategory getKind() {
        return ExprCategory.CAST;
    }
    public StringValue getTargetType() {
        return targetType;
    }
    public int hashCode() {
        return targetType == null ? super.hashCode() : 31 * super.hashCode() + targetType.hashCode();
    }
    public void accept(Visitor visitor, Object acceptor) {
        if (visitor.visit(this, acceptor)) {
            operand = visitor.visit(operand, acceptor);
        }
        visitor.leave(this, acceptor);
    }
    public Expression substituteExpression(ValueVisitor visitor) {
        return substituteCast(visitor);
    }
        public SyntaxNode substitute(ValueVisitor visitor) {
        return substituteCast(visitor);
    }
}
