package expr;

import app.workflow.ValueVisitor;
import java.util.List;
import types.DataType;

/** A declaration of named constants of one type (or, as {@link TypedPlaceholder}, of a name for a
 * type). The names are entered into the scope when they are parsed, so the declaration itself does nothing.
 */
public class NoOpNode extends Tuple {
    private final DataType type;
    /** [ConstantBase] */
    private final List constants;

    public NoOpNode(DataType type, List constants) {
        this.type = type;
        this.constants = constants;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
        visitor.leave(this, arg);
    }

    @Override
    public Filterable substituteAsPlan(ValueVisitor resolver) {
        return this;
    }

    @Override
    public Filterable filterAsCall(NodeFilter filter) {
        return this;
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return this;
    }
}
