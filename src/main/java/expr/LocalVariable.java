package expr;

import types.DataType;

/** A variable declared in a block of the filter language. Each declaration is a variable of its own.
 */
public class LocalVariable extends VariableExpr {
    private final String name;

    public LocalVariable(String name, DataType type) {
        super(type);
        this.name = name;
    }

    @Override
    public String getVariableName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
