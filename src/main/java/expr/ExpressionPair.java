package expr;

import java.util.Objects;

/** A key and its value in a map initializer.
 */
public final class ExpressionPair {
    private final Expression key;
    private final Expression value;

    public ExpressionPair(Expression key, Expression value) {
        this.key = key;
        this.value = value;
    }

    public Expression getKey() {
        return key;
    }

    public Expression getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ExpressionPair && key.equals(((ExpressionPair) obj).key)
                && value.equals(((ExpressionPair) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
