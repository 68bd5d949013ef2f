package expr;

import java.util.Collections;
import java.util.List;
import types.AbstractMapType;
import types.DataType;

/** A constant map: a value for each key.
 */
public class InitializerValue extends Value implements Selector2 {
    /** [ExpressionPair] of values */
    private final List pairs;

    public InitializerValue(AbstractMapType type, List pairs) {
        super(type);
        this.pairs = pairs;
    }

    @Override
    public List getPairs() {
        return pairs;
    }

    @Override
    protected Value convert(DataType type, StringValue context) throws IncompatibleTypesException {
        throw new IncompatibleTypesException(getType(), type);
    }

    @Override
    public Object getValue() {
        return Collections.unmodifiableList(pairs);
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
}
