package expr;

import app.workflow.FlowElement;
import app.workflow.ValueVisitor;

/** Moves the column accesses of an expression onto the columns of the same name of a flow element.
 */
public class ValueTransform implements ValueVisitor {
    private final ExpressionBuilder builder;
    private final FlowElement target;
    private final boolean nullIfMissing;

    public ValueTransform(ExpressionBuilder builder, FlowElement target, boolean nullIfMissing) {
        this.builder = builder;
        this.target = target;
        this.nullIfMissing = nullIfMissing;
    }

    @Override
    public Expression visitColumnAccess(ColumnAccess expr) {
        String name = expr.getOp().getName();
        if (!target.contains(name)) {
            return expr;
        }
        return new ColumnAccess(builder.messageRef(target, nullIfMissing), target.lookup(name));
    }

    @Override
    public Expression visitConstant(ConstantReference ref) {
        return ref;
    }

    @Override
    public Expression visitNamed(NamedReference obj) {
        return obj;
    }
}
