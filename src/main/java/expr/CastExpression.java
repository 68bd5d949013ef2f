/*
 * Conversion node that applies a ConversionType to one operand and carries an optional target type
 * name. Substitution rebuilds it with the same operation, type and target type around a
 * substituted operand.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Objects;
import types.DataType;

/**
 * Unary conversion expression.
 * @see ConversionType
 * @see StringValue
 */
public class CastExpression extends UnaryExpr2
{
    private final StringValue targetType;
    public CastExpression(ConversionType op, DataType type, Expression arg, StringValue targetType) {
        super(type, op, arg);
        this.targetType = targetType;
    }
    public CastExpression substituteCast(ValueVisitor visitor) {
        // Relies on op holding the ConversionType passed to the constructor.
        return new CastExpression((ConversionType) op, this.getType(), operand.substitute6(visitor), targetType);
    }
    public boolean equals(Object arg) {
        // Equality compares operation, operand and target type, null-safely for the last; the
        // node's DataType is not compared.
        if (!(arg instanceof CastExpression)) { return false; }
        CastExpression o = (CastExpression) arg;
        return op.equals(o.op)
            && operand.equals(o.operand)
            && Objects.equals(targetType, o.targetType);
    }
    public Value evaluate(Evaluator ev) throws EvaluationException {
        return ev.evalCast(this);
    }
    public ExprCategory getCategory() {
        return ExprCategory.CAST;
    }
    public StringValue getTargetType() {
        return targetType;
    }
    public int hashCode() {
        // For a super hash of 7 and a target hash of 3 this gives 31 * 7 + 3 = 220.
        return targetType == null ? super.hashCode() : 31 * super.hashCode() + targetType.hashCode();
    }
    public void accept(Visitor visitor, Object acceptor) {
        if (visitor.enter(this, acceptor)) {
            // Only the operand is visited; the target type is never passed to the visitor.
            operand = visitor.visit(operand, acceptor);
        }
        visitor.leave(this, acceptor);
    }
    public Expression substitute6(ValueVisitor visitor) {
        return substituteCast(visitor);
    }
        public Node2 substitute(ValueVisitor visitor) {
        return substituteCast(visitor);
    }
}
