package types;

import expr.StringValue;
import expr.Value;

/**
 * A string of at most a given number of characters; length 0 stands for the default length.
 */
public final class StringType extends ArrayType {
    private StringType(int length) {
        super(TypeKind.STRING, DataType.CHARACTER_TYPE, length);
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

    /**
     * Cuts the given text down to the length of this type.
     */
    public String truncate(String text) {
        if (getLength() > 0 && text.length() > getLength()) {
            return text.substring(0, getLength());
        }
        return text;
    }

    public Value getValueDescriptor() {
        return StringValue.ofTyped("", this);
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return getLength();
    }

    public String getName() {
        return getLength() == 0 ? kind.getName() : kind.getName() + "(" + getLength() + ")";
    }

}
