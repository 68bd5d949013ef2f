package types;

import expr.StringValue;
import expr.Value;

/**
 * A string of at most a given number of characters; length 0 stands for the default length.
 */
public final class StringType extends ContainerType {
    private final int length;

    private StringType(int length) {
        super(TypeKind.STRING, DataType.CHARACTER_TYPE);
        this.length = length;
    }

    public static StringType of(int length) {
        return new StringType(length);
    }

    public static StringType withLength(int length) {
        return length == 0 ? (StringType) DataType.STRING_TYPE : new StringType(length);
    }

    /** Returns the string type without a declared length. */
    public static StringType defaultLength() {
        return (StringType) DataType.STRING_TYPE;
    }

    public int getLength() {
        return length;
    }

    public int getMaxCount() {
        return length;
    }

    /**
     * Cuts the given text down to the length of this type.
     */
    public String truncate(String text) {
        if (length > 0 && text.length() > length) {
            return text.substring(0, length);
        }
        return text;
    }

    public Value getValueDescriptor() {
        return StringValue.ofTyped("", this);
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return length;
    }

    public String getName() {
        return length == 0 ? super.getName() : super.getName() + "(" + length + ")";
    }

    public boolean equals(Object obj) {
        return obj == this || obj instanceof StringType && ((StringType) obj).length == length;
    }

    public int hashCode() {
        return TypeKind.STRING.hashCode() + length;
    }
}
