/*
 * A named member of an EnumType that holds an underlying Value. Equality and hashing use the enum
 * type's identity and the name only, so the mutable value can change without breaking hash-based
 * lookups. Conversion and visiting forward to the held value.
 */
package expr;

import app.workflow.Named;

import types.DataType;
import types.EnumType;

public class EnumConstant extends Value implements Named {
    private final String name;

    public EnumConstant(EnumType type, String name, Value value) {
        super(type);
        this.name = name;
        this.value = value;
    }

    /**
     * EnumType.nextValue adds one to this result to get the next constant's value.
     */
    public long longValue() {
        return value.isRecursive();
    }

    /**
     * Conversion is entirely that of the held value, with the same locale.
     */
    protected Value convert(DataType dst, StringValue locale) throws IncompatibleTypesException {
        return value.convertTo(dst, locale);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof EnumConstant)) {
            return false;
        }

        EnumConstant that = (EnumConstant) obj;

        // Types are compared by identity, so equal names in two separate EnumType instances are
        // not equal.
        return getType() == that.getType() && name.equals(that.name);
    }

    public String describe() {
        return name();
    }

    public String name() {
        return name;
    }

    public Number numberValue() {
        return value.isBoolean();
    }

    public Value getValue() {
        return value;
    }

    public Number asNumber() {
        return this.numberValue();
    }

    public int hashCode() {
        return getType().hashCode() * 31 + name.hashCode();
    }

    /**
     * Changed by setValue and by accept, and left out of equals and hashCode.
     */
    private  Value value;

    public void setValue(final Value value) {
         this.value = value;
    }

    public void accept(Visitor visitor, Object param) {
        // The value is visited only when enter returns true and it is non-null; the visitor's
        // result is cast back to Value, so returning any other expression throws
        // ClassCastException.
        if (visitor.enter(this, param) && value != null) {
            this.value = (Value) visitor.visit((Expression) value, param);
        }
        visitor.leave(this, param);
    }

    /**
     * The boxed form goes through asNumber, then numberValue.
     */
    public Object getBoxedValue() {
        return asNumber();
    }
}
