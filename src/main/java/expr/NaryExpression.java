package expr;

import java.util.Arrays;
import java.util.List;
import types.DataType;

/**
 * An expression with any number of operands.
 */
public abstract class NaryExpression extends BaseExpr {
    protected final Expression[] args;

    protected NaryExpression(DataType type, Expression... args) {
        super(type);
        this.args = args;
    }

    public Expression[] getOperands() {
        return args;
    }

    public Expression getArg(int index) {
        return args[index];
    }

    public int getArgCount() {
        return args.length;
    }

    public void setArgument(int index, Expression arg) {
        args[index] = arg;
    }

    @Override
    public List getChildren() {
        return Arrays.asList(args);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(args);
    }
}
