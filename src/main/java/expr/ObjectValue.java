package expr;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import types.DataType;
import types.TupleType;

/** A constant tuple: a value for each member that is set.
 */
public class ObjectValue extends Value implements ScopedNode {
    /** member name to value, in the order given */
    private final Map<String, Expression> values;

    public ObjectValue(TupleType type, Map<String, Expression> values) {
        super(type);
        this.values = values;
    }

    /** The value of a member, or null if it is not set. */
    public Value get(String name) {
        return (Value) values.get(name);
    }

    @Override
    public Expression resolve(String name) {
        return values.get(name);
    }

    @Override
    public SymbolTable getTable() {
        return ((TupleType) getType()).getMembers();
    }

    @Override
    public Set<Map.Entry<String, Expression>> getEntries() {
        return values.entrySet();
    }

    @Override
    protected Value convert(DataType type, StringValue context) throws IncompatibleTypesException {
        throw new IncompatibleTypesException(getType(), type);
    }

    @Override
    public Object getValue() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            for (Map.Entry<String, Expression> e : values.entrySet()) {
                e.setValue(visitor.visit(e.getValue(), arg));
            }
        }
        visitor.leave(this, arg);
    }
}
