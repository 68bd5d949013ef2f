package types;

/**
 * A map collection: its elements are values, found by a key.
 */
public class AbstractMapType extends CollectionType {
    private final DataType keyType;

    AbstractMapType(DataType keyType, DataType valueType, int capacity) {
        super(Kind.MAP, valueType, capacity);
        this.keyType = keyType;
    }

    public DataType getKeyType() {
        return keyType;
    }

    public DataType getValueType() {
        return element;
    }

    public String getName() {
        return "map<" + keyType.getName() + ", " + element.getName() + ", " + getMaxCount() + ">";
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractMapType && super.equals(obj)
                && keyType.equals(((AbstractMapType) obj).keyType);
    }

    public int hashCode() {
        return 31 * super.hashCode() + keyType.hashCode();
    }
}
