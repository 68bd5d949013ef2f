package expr;

import app.workflow.ValueVisitor;
import types.DataType;

/** A declaration of a name for a type. The name is entered into the scope when it is parsed, so the
 * declaration itself does nothing.
 */
public class TypedPlaceholder extends Tuple {
    private final String typeName;
    private final DataType type;

    public TypedPlaceholder(String typeName, DataType type) {
        this.typeName = typeName;
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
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
