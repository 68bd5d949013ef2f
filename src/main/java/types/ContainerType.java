package types;

/**
 * A type holding a bounded number of elements of one type.
 */
public abstract class ContainerType extends DataType {
    protected final DataType element;

    protected ContainerType(TypeKind kind, DataType element) {
        super(kind);
        this.element = element;
    }

    /**
     * Returns the given type as a container type.
     */
    public static ContainerType of(DataType type) {
        return (ContainerType) type;
    }

    /**
     * Returns the element type of the given container type.
     */
    public static DataType elementType(DataType type) {
        return of(type).getElement();
    }

    public DataType getElement() {
        return element;
    }

    /**
     * Returns the greatest number of elements the container holds.
     */
    public abstract int getMaxCount();
}
