package expr;

import java.util.Objects;
import types.DataType;

/** A temporary variable: it holds an intermediate value, e.g. the value of the expression it is made
 * for. Temporaries of the same source, type and nullability are the same.
 */
public class TempVariable extends VariableExpr {
    /** The expression whose value the temporary holds; may be {@code null}. */
    private final Expression source;

    public TempVariable(DataType type, boolean nullable) {
        this(null, type, nullable);
    }

    public TempVariable(Expression source, boolean nullable) {
        this(source, source.getType(), nullable);
    }

    private TempVariable(Expression source, DataType type, boolean nullable) {
        super(type, nullable);
        this.source = source;
    }

    @Override
    public String getVariableName() {
        return "$tmp";
    }

    @Override
    public Category getName() {
        return Category.TEMP;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TempVariable)) {
            return false;
        }
        TempVariable other = (TempVariable) obj;
        return source != null && isNullable() == other.isNullable() && getType().equals(other.getType())
                && Objects.equals(source, other.source);
    }

    @Override
    public int hashCode() {
        return 31 * getType().hashCode() + Objects.hashCode(source);
    }
}
