package types;

/**
 * A member of a {@link UnionType}.
 */
public final class UnionField {
    private final String name;

    private final DataType type;

    UnionField(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    public String name() {
        return name;
    }

    public DataType getType() {
        return type;
    }

    public String toString() {
        return type + " " + name;
    }
}
