package types;

import expr.Value;

/**
 * A fixed length array of elements of one type.
 */
public class ArrayType extends ContainerType {
    private final int length;

    /** Creates the array type that matches arrays of any element type and length. */
    public ArrayType() {
        this(DataType.ANY_TYPE, 0);
    }

    public ArrayType(DataType element, int length) {
        this(TypeKind.ARRAY, element, length);
    }

    protected ArrayType(TypeKind kind, DataType element, int length) {
        super(kind, element);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public int getMaxCount() {
        return length;
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return element.getSizeIn(tc, aligned) * length;
    }

    public String getName() {
        return element.getName() + "[" + length + "]";
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ArrayType)) {
            return false;
        }
        ArrayType other = (ArrayType) obj;
        return kind == other.kind && length == other.length && element.equals(other.element);
    }

    public int hashCode() {
        return 31 * element.hashCode() + length;
    }
}
