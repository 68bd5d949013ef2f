package expr;

import app.workflow.ValueVisitor;
import java.util.ArrayList;
import java.util.List;
import types.DataType;

/** A conditional expression of several branches: the value of the first branch whose condition
 * holds, else the else value.
 */
public class ConditionalNode extends BaseExpr {
    /** [ConditionalExpr] */
    private final List conditions;
    private Expression elseBranch;

    public ConditionalNode(DataType type, List conditions, Expression elseBranch) {
        super(type);
        this.conditions = conditions;
        this.elseBranch = elseBranch;
    }

    public ConditionalNode rebind(ValueVisitor resolver) {
        List list = new ArrayList(conditions.size());
        for (Expression branch : (List<Expression>) conditions) {
            list.add(branch.substitute6(resolver));
        }
        return new ConditionalNode(getType(), list, elseBranch.substitute6(resolver));
    }

    /** The branches. [ConditionalExpr] */
    public List getConditions() {
        return conditions;
    }

    public Expression getElseBranch() {
        return elseBranch;
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        for (Expression branch : (List<Expression>) conditions) {
            Value value = branch.evaluate(evaluator);
            if (value != null) {
                return value;
            }
        }
        return elseBranch.evaluate(evaluator);
    }

    @Override
    public List getChildren() {
        List children = new ArrayList(conditions);
        children.add(elseBranch);
        return children;
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.CONDITIONAL;
    }

    @Override
    public boolean isConstant() {
        for (Expression branch : (List<Expression>) conditions) {
            if (!branch.isConstant()) {
                return false;
            }
        }
        return elseBranch.isConstant();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConditionalNode)) {
            return false;
        }
        ConditionalNode other = (ConditionalNode) obj;
        return conditions.equals(other.conditions) && elseBranch.equals(other.elseBranch);
    }

    @Override
    public int hashCode() {
        return 31 * conditions.hashCode() + elseBranch.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            for (int i = 0; i < conditions.size(); i++) {
                conditions.set(i, visitor.visit((Expression) conditions.get(i), arg));
            }
            elseBranch = visitor.visit(elseBranch, arg);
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
