/*
 * A sequence of expressions whose type tracks its last item: add, setItem on the last index and
 * the list constructor all set the type from that item, while the no-argument form starts with a
 * null type. Only a single-item list can be evaluated or counts as constant. Substitution builds a
 * new list item by item, and visiting replaces items in order.
 */
package expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.workflow.ValueVisitor;
import types.DataType;

/** Binds a list of expressions.
 */
public class ListExpr2 extends BaseExpr {
    private final List items;

    public ListExpr2() {
        super(null);
        this.items = new ArrayList();
    }

    public ListExpr2(Expression... exprs) {
        // The varargs are copied into an ArrayList, so the new node can still grow with add.
        this(new ArrayList(Arrays.asList(exprs)));
    }

    public ListExpr2(List items) {
        // Reads the last item for the type, so the list must be non-empty; the given list is
        // stored as is, not copied.
        super(((Expression) items.get(items.size() - 1)).getType());
        this.items = items;
    }

    public void add(Expression expr) {
        items.add(expr);
        setType(expr.getType());
    }

    @Override
    public Expression substitute6(ValueVisitor subst) {
        List list = new ArrayList(items.size());
        for (Expression expr : (List<Expression>) items) {
            list.add(expr.substitute6(subst));
        }
        // An empty result uses the no-argument constructor because the list constructor needs a
        // last item.
        return list.isEmpty() ? new ListExpr2() : new ListExpr2(list);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null)
            return false;
        else if (!(o instanceof ListExpr2))
            return false;
        ListExpr2 other = (ListExpr2) o;
        return items.equals(other.items);
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        // Lists of two or more items cannot be evaluated, and an empty list fails at get(-1).
        if (items.size() > 1)
            throw new ParseErrorException();
        return ((Expression) items.get(items.size() - 1)).evaluate(evaluator);
    }

    @Override
    public List getChildren() {
        return getItems();
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.LIST;
    }

    public List getItems() {
        return items;
    }

    public Expression last() {
        return (Expression) items.get(items.size() - 1);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public boolean isConstant() {
        return items.size() == 1 && ((Expression) items.get(items.size() - 1)).isConstant();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setItem(int i, Expression expr) {
        items.set(i, expr);
        // Only replacing the last item changes the type: in a three-item list, setItem(2, x) takes
        // x's type while setItem(0, x) does not.
        if (i == items.size() - 1)
            setType(expr.getType());
    }

    /** Replaces the last item. */
    public void append(Expression expr) {
        // Needs at least one item.
        setItem(items.size() - 1, expr);
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        if (visitor.enter(this, context)) {
            for (int i = 0; i < items.size(); i++)
                items.set(i, visitor.visit((Expression) items.get(i), context));
        }
        visitor.leave(this, context);
    }

    @Override
    public Node2 substitute(ValueVisitor subst) {
        return substitute6(subst);
    }
}
