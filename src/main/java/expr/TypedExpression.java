package expr;

import types.DataType;

/**
 * A place whose type is given when it is made.
 */
public abstract class TypedExpression extends Declaration {
    protected TypedExpression(DataType type) {
        super(type);
    }
}
