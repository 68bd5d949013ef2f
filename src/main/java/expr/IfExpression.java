package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** The value of an expression if a condition holds, else of an optional else expression.
 */
public class IfExpression extends BaseExpr {
    private Expression condition;
    private Expression thenValue;
    private Expression elseValue;

    public IfExpression(Expression condition, Expression thenValue) {
        this(condition, thenValue, null);
    }

    public IfExpression(Expression condition, Expression thenValue, Expression elseValue) {
        super(thenValue.getType());
        this.condition = condition;
        this.thenValue = thenValue;
        this.elseValue = elseValue;
    }

    public IfExpression rebind(ValueVisitor resolver) {
        return new IfExpression(condition.substitute6(resolver), thenValue.substitute6(resolver),
                elseValue == null ? null : elseValue.substitute6(resolver));
    }

    public Expression getCondition() {
        return condition;
    }

    public Expression getThenValue() {
        return thenValue;
    }

    /** The else value; may be {@code null}. */
    public Expression getElseValue() {
        return elseValue;
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        if (condition.evaluate(evaluator).asBoolean()) {
            return thenValue.evaluate(evaluator);
        }
        if (elseValue == null) {
            throw new ParseErrorException();
        }
        return elseValue.evaluate(evaluator);
    }

    @Override
    public List getChildren() {
        return elseValue == null ? Arrays.asList(condition, thenValue) : Arrays.asList(condition, thenValue, elseValue);
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.IF;
    }

    @Override
    public boolean isConstant() {
        return condition.isConstant() && thenValue.isConstant() && (elseValue == null || elseValue.isConstant());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IfExpression)) {
            return false;
        }
        IfExpression other = (IfExpression) obj;
        return condition.equals(other.condition) && thenValue.equals(other.thenValue)
                && Objects.equals(elseValue, other.elseValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(condition, thenValue, elseValue);
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            condition = visitor.visit(condition, arg);
            thenValue = visitor.visit(thenValue, arg);
            if (elseValue != null) {
                elseValue = visitor.visit(elseValue, arg);
            }
        }
        visitor.leave(this, arg);
    }

    @Override
    public Expression substitute6(ValueVisitor resolver) {
        return rebind(resolver);
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return rebind(resolver);
    }
}
