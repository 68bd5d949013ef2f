/*
 * Abstract TypedExpression that also implements Wrapper, forwarding only its type.
 */
package expr;

import types.DataType;

public abstract class ExpressionBase extends TypedExpression implements Wrapper
{
    protected ExpressionBase(DataType type) {
        super(type);
    }
}
