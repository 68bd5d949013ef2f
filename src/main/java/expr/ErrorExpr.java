/*
 * An ERROR-category expression, so isSpecial is true. It has no children, stays itself under
 * substitution, and is not entered by visitors because accept does nothing.
 */
package expr;

import collections.ObjectArrayList;
import java.util.List;
import app.workflow.ValueVisitor;
import types.DataType;

/** An expression that marks an error; evaluating it always fails. */
public class ErrorExpr extends BaseExpr {

    public ErrorExpr(DataType type) {
        super(type);
    }

    @Override
    public Expression substitute6(ValueVisitor subst) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Each instance equals only itself, matching the identity hash below.
        return o == this;
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws ParseErrorException {
        throw new ParseErrorException();
    }

    @Override
    public List getChildren() {
        return ObjectArrayList.empty();
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.ERROR;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
    }

    @Override
    public Node2 substitute(ValueVisitor subst) {
        return substitute6(subst);
    }
}
