package expr;

import types.DataType;

/**
 * An expression that names a place: a variable, a field or an element of one.
 */
public abstract class BaseExpr2 extends BaseExpr {
    protected BaseExpr2(DataType type) {
        super(type);
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.REF;
    }
}
