/*
 * Abstract base of the data types; each instance has a fixed TypeKind, and shared instances are
 * exposed as constants. Name and most classification checks come from the kind, either by
 * comparing it directly or through TypeKind's flag masks. getSize maps scalar-like kinds to fixed
 * numbers and throws for the others, while subclasses supply getValueDescriptor and getSizeIn. The
 * constants are built during class initialisation, and some of those constructors pass themselves
 * into value factories.
 */
package types;

import expr.Value;

public abstract class DataType {
    public static final UndefinedType UNDEFINED_TYPE = new UndefinedType();

    public static final AnyType ANY_TYPE = new AnyType();

    public static final ArrayType ARRAY_TYPE = new ArrayType();

    public static final BooleanType BOOLEAN_TYPE = new BooleanType();

    public static final CharacterType CHARACTER_TYPE = new CharacterType();

    public static final CollectionType COLLECTION_TYPE = CollectionType.ANY_COLLECTION;

    public static final Float32Type FLOAT32_TYPE = new Float32Type();

    public static final Float64Type FLOAT64_TYPE = new Float64Type();

    public static final MoneyType MONEY_TYPE = new MoneyType();

    public static final Int8Type INT8_TYPE = new Int8Type();

    public static final Int16Type INT16_TYPE = new Int16Type();

    public static final Int32Type INT32_TYPE = new Int32Type();

    public static final Int64Type INT64_TYPE = new Int64Type();

    public static final UnsignedType UINT8_TYPE = new UnsignedType(TypeKind.UINT08, 1);

    public static final UnsignedType UINT16_TYPE = new UnsignedType(TypeKind.UINT16, 2);

    public static final UnsignedType UINT32_TYPE = new UnsignedType(TypeKind.UINT32, 4);

    public static final UnsignedType UINT64_TYPE = new UnsignedType(TypeKind.UINT64, 8);

    public static final NullType NULL_TYPE = new NullType();

    public static final StreamType STREAM_TYPE = StreamType.ANY_STREAM;

    /**
     * Built through StringType's factory with argument 0 rather than a constructor.
     */
    public static final StringType STRING_TYPE = StringType.of(0);

    public static final TimestampType TIMESTAMP_TYPE = new TimestampType();

    public static final TupleType TUPLE_TYPE = new TupleType();

    public static final MatrixType MATRIX_TYPE = new MatrixType();

    public static final VectorType VECTOR_TYPE = new VectorType();

    public static final UnionType UNION_TYPE = new UnionType();

    public static final VoidType VOID_TYPE = new VoidType();

    /**
     * Drives getName, getSize and every is* check that is not overridden.
     */
    protected final TypeKind kind;

    protected DataType(TypeKind kind) {
        this.kind = kind;
    }

    public abstract Value getValueDescriptor();

    /**
     * The kind's lower-case constant name, e.g. INT32 gives "int32"; EnumType overrides this.
     */
    public String getName() {
        return kind.getName();
    }

    public TypeKind getKind() {
        return kind;
    }

    /**
     * Separate from getSizeIn: INT32 gives 12 here, while Int32Type.getSizeIn gives 4. BOOLEAN and
     * CHARACTER share 1, and kinds without a case, such as STRING or TUPLE, throw an Error naming
     * the type.
     */
    public int getSize() {
        switch (kind) {
            case FLOAT64:
                return 24;

            case FLOAT32:
                return 16;

            case INT64:
                return 20;

            case INT32:
                return 12;

            case INT16:
                return 6;

            case INT08:
                return 4;

            case UINT08:
                return 3;

            case UINT16:
                return 5;

            case UINT32:
                return 11;

            case UINT64:
                return 19;

            case BOOLEAN:
            case CHARACTER:
                return 1;

            case MONEY:
                return 16;

            default:
                throw new Error("not supported type: " + getName());
        }
    }

    public abstract int getSizeIn(TypeContext context, boolean aligned);

    /**
     * Through TypeKind's mask, only ARRAY, STRING and ANY pass.
     */
    public final boolean isDatum() {
        return kind.isValueType();
    }

    public boolean isAny() {
        return kind == TypeKind.ANY;
    }

    public final boolean isBoolean() {
        return kind == TypeKind.BOOLEAN;
    }

    public boolean isCollection() {
        return kind == TypeKind.COLLECTION;
    }

    public boolean isComposite() {
        // Passes for ADAPTER, ANY, ARRAY, STRING, STREAM, TUPLE, COLLECTION, MATRIX, VECTOR and
        // UNION.
        return kind.isComposite();
    }

    public final boolean isEnum() {
        return kind == TypeKind.ENUM;
    }

    public final boolean isFloat() {
        return kind.isFloat();
    }

    public final boolean isInteger() {
        // Unsigned kinds, CHARACTER and TIMESTAMP also pass, besides the signed integer kinds.
        return kind.isInteger();
    }

    /**
     * Non-final and false here; subclasses may override it, as they may isStructured.
     */
    public boolean isRecursive() {
        return false;
    }

    public final boolean isMoney() {
        return kind == TypeKind.MONEY;
    }

    public final boolean isSpecial() {
        // Passes for the numeric kinds, MONEY, CHARACTER, TIMESTAMP and ANY.
        return kind.isSpecial();
    }

    public final boolean isScalar() {
        // ENUM does not pass, while NULL and VOID do.
        return kind.isScalar();
    }

    /** A value of one piece: a scalar or a string. */
    public final boolean isPrimitive() {
        return isScalar() || isString();
    }

    public boolean isStructured() {
        return false;
    }

    public final boolean isStream() {
        return kind == TypeKind.STREAM;
    }

    public final boolean isString() {
        return kind == TypeKind.STRING;
    }

    /** Arrays and strings: sequences of elements of one type. */
    public final boolean isVariableLength() {
        return kind == TypeKind.ARRAY || kind == TypeKind.STRING;
    }

    public final boolean isTimestamp() {
        return kind == TypeKind.TIMESTAMP;
    }

    public final boolean isTuple() {
        return kind == TypeKind.TUPLE;
    }

    public final boolean isUndefined() {
        return kind == TypeKind.UNDEFINED;
    }

    public final boolean isUnion() {
        return kind == TypeKind.UNION;
    }

    public final boolean isVoid() {
        return kind == TypeKind.VOID;
    }

    public String toString() {
        return getName();
    }
}
