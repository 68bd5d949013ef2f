package layout;

import org.openfast.template.Field;
import org.openfast.template.Scalar;
import org.openfast.template.operator.Operator;
import org.openfast.template.type.Type;

/**
 * A field of a FAST template holding a single value: a scalar, a decimal
 * (whose exponent and mantissa may have operators of their own), or the
 * length of a sequence.
 */
public class ScalarField extends AbstractField implements ScalarFieldInfo {

    private final FieldType type;
    private final boolean numbered;
    private final boolean omitted;

    /**
     * @param parts the scalars that carry the operators: the field itself, or
     *              the exponent and mantissa of a decimal
     */
    ScalarField(Field field, Type type, Scalar[] parts, int index, Layout owner) {
        super(field, index, owner);
        this.type = typeOf(type);
        boolean numbered = false;
        boolean omitted = true;
        for (Scalar part : parts) {
            Operator operator = part.getOperator();
            // copy, increment, delta and tail start from the previous value
            numbered |= operator.usesDictionary() && !operator.equals(Operator.DEFAULT);
            omitted &= operator.equals(Operator.CONSTANT);
        }
        this.numbered = numbered;
        this.omitted = omitted;
    }

    private static FieldType typeOf(Type type) {
        String name = type.equals(Type.ASCII) ? "string" : type.getName();
        for (FieldType t : FieldType.values()) {
            if (t.getName().equals(name))
                return t;
        }
        throw new IllegalArgumentException("FAST type " + name + " is not supported");
    }

    @Override
    public boolean isRepeating() {
        return false;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public boolean isSequence() {
        return false;
    }

    @Override
    public FieldType getType() {
        return type;
    }

    /** Whether the field has a dictionary entry: its operator starts from the previous value. */
    @Override
    public boolean isNumbered() {
        return numbered;
    }

    /** A constant: the stream carries no value. */
    @Override
    public boolean isOmitted() {
        return omitted;
    }

    /** Strings and byte vectors: values of any length, decoded over whole instructions. */
    @Override
    public boolean needsAlignment() {
        return type == FieldType.ASCII_STRING || type == FieldType.UNICODE_STRING || type == FieldType.BYTE_VECTOR;
    }
}
