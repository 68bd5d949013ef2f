package types;

import expr.Value;

/**
 * A collection (list, sequence, queue, deque, stack, set or map) of a bounded number of elements.
 * The constants are prototypes: {@link #create} makes a collection of their kind.
 */
public class CollectionType extends ContainerType {
    /** The kinds of collection. */
    public enum Kind {
        LIST, SEQUENCE, QUEUE, DEQUE, STACK, SET, MAP
    }

    /** Matches a collection of any kind. */
    public static final CollectionType ANY_COLLECTION = new CollectionType(null, DataType.ANY_TYPE, 0);

    public static final CollectionType LIST_TYPE = new CollectionType(Kind.LIST, DataType.ANY_TYPE, 0);

    public static final CollectionType SEQUENCE_TYPE = new CollectionType(Kind.SEQUENCE, DataType.ANY_TYPE, 0);

    public static final CollectionType QUEUE_TYPE = new CollectionType(Kind.QUEUE, DataType.ANY_TYPE, 0);

    public static final CollectionType DEQUE_TYPE = new CollectionType(Kind.DEQUE, DataType.ANY_TYPE, 0);

    public static final CollectionType STACK_TYPE = new CollectionType(Kind.STACK, DataType.ANY_TYPE, 0);

    public static final CollectionType SET_TYPE = new CollectionType(Kind.SET, DataType.ANY_TYPE, 0);

    public static final AbstractMapType MAP_TYPE = new AbstractMapType(DataType.ANY_TYPE, DataType.ANY_TYPE, 0);

    private final Kind collectionKind;

    private final int capacity;

    protected CollectionType(Kind collectionKind, DataType element, int capacity) {
        super(TypeKind.COLLECTION, element);
        this.collectionKind = collectionKind;
        this.capacity = capacity;
    }

    /**
     * Creates a collection of the kind of this one.
     */
    public CollectionType create(DataType element, int capacity) {
        return new CollectionType(collectionKind, element, capacity);
    }

    /**
     * Creates a map from the given key type to the given value type.
     */
    public CollectionType create(DataType key, DataType value, int capacity) {
        return new AbstractMapType(key, value, capacity);
    }

    public Kind getCollectionKind() {
        return collectionKind;
    }

    public int getMaxCount() {
        return capacity;
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return element.getSizeIn(tc, aligned) * capacity;
    }

    public String getName() {
        if (collectionKind == null) {
            return super.getName();
        }
        return collectionKind.name().toLowerCase() + "<" + element.getName() + ", " + capacity + ">";
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CollectionType)) {
            return false;
        }
        CollectionType other = (CollectionType) obj;
        return collectionKind == other.collectionKind && capacity == other.capacity && element.equals(other.element);
    }

    public int hashCode() {
        return 31 * element.hashCode() + capacity;
    }
}
