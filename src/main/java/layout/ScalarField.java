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
public class ScalarField implements ScalarFieldInfo {

    private final Field field;
    private final FieldType type;
    private final int index;
    private final Layout owner;
    private final boolean numbered;
    private final boolean omitted;

    /**
     * @param parts the scalars that carry the operators: the field itself, or
     *              the exponent and mantissa of a decimal
     */
    ScalarField(Field field, Type type, Scalar[] parts, int index, Layout owner) {
        this.field = field;
        this.type = typeOf(type);
        this.index = index;
        this.owner = owner;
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
    public String getName() {
        return field.getName();
    }

    @Override
    public boolean isRepeating() {
        return false;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public Integer getTag() {
        return field.getId() == null ? null : Integer.valueOf(field.getId());
    }

    /**
     * Whether the stream may leave the field out: the presence map tells, so
     * the decoder has an instruction for either case.
     */
    @Override
    public boolean isOptional() {
        return field.usesPresenceMapBit();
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
    public Layout getOwner() {
        return owner;
    }

    @Override
    public boolean hasPresenceBit() {
        return field.usesPresenceMapBit();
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

    /** The dictionary key of the field (its name unless the template gives a key). */
    @Override
    public Object getKey() {
        return field.getKey();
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

    @Override
    public String toString() {
        return getName();
    }
}
