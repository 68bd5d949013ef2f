package expr;

import app.workflow.ValueVisitor;
import java.util.ArrayList;
import java.util.List;
import types.AbstractMapType;

/** A map initializer whose keys or values are not all constant.
 */
public class InitializerExpression extends BaseExpr implements Selector2 {
    /** [ExpressionPair] */
    private final List pairs;

    public InitializerExpression(AbstractMapType type, List pairs) {
        super(type);
        this.pairs = pairs;
    }

    public InitializerExpression rebind(ValueVisitor resolver) {
        List copy = new ArrayList(pairs.size());
        for (ExpressionPair p : (List<ExpressionPair>) pairs) {
            copy.add(new ExpressionPair(p.getKey().substitute6(resolver), p.getValue().substitute6(resolver)));
        }
        return new InitializerExpression((AbstractMapType) getType(), copy);
    }

    @Override
    public List getPairs() {
        return pairs;
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        List values = new ArrayList(pairs.size());
        for (ExpressionPair p : (List<ExpressionPair>) pairs) {
            values.add(new ExpressionPair(p.getKey().evaluate(evaluator), p.getValue().evaluate(evaluator)));
        }
        return new InitializerValue((AbstractMapType) getType(), values);
    }

    @Override
    public List getChildren() {
        List children = new ArrayList(2 * pairs.size());
        for (ExpressionPair p : (List<ExpressionPair>) pairs) {
            children.add(p.getKey());
            children.add(p.getValue());
        }
        return children;
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.INITIALIZER;
    }

    @Override
    public boolean isConstant() {
        for (ExpressionPair p : (List<ExpressionPair>) pairs) {
            if (!p.getKey().isConstant() || !p.getValue().isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof InitializerExpression && getType().equals(((InitializerExpression) obj).getType())
                && pairs.equals(((InitializerExpression) obj).pairs);
    }

    @Override
    public int hashCode() {
        return pairs.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            for (int i = 0; i < pairs.size(); i++) {
                ExpressionPair p = (ExpressionPair) pairs.get(i);
                pairs.set(i, new ExpressionPair(visitor.visit(p.getKey(), arg), visitor.visit(p.getValue(), arg)));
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
