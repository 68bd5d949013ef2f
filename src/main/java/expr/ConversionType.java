/*
 * Enumerates named conversions between data types, each constant fixing a source and a target
 * DataType. findConversion maps a pair of types to one constant by switching first on the target's
 * kind and then on the source's kind, and throws IncompatibleTypesException when no branch
 * matches. Several source kinds share one constant through switch fall-through, and a UINT64
 * target is handled by the INT64 branch, so the returned constant's name need not match the
 * requested kinds exactly.
 */
package expr;

import static types.DataType.*;

import types.DataType;

/**
 * Describes the specific variations of conversion expressions.
 * @see UnaryOperation
 * @see CastExpression
 */
public enum ConversionType
{
    /**
     * Declaration order fixes ordinal() and the order of values(), so inserting or reordering
     * constants changes both for every later constant.
     */
    FLOAT64_TO_FLOAT32(FLOAT64_TYPE, FLOAT32_TYPE),
    FLOAT32_TO_FLOAT64(FLOAT32_TYPE, FLOAT64_TYPE),
    /**
     * Pairs with FLOAT64_TYPE as source; findConversion returns the INT08, INT16, INT32 and INT64
     * ones for a FLOAT64 source, the last also for a UINT64 target.
     */
    FLOAT64_TO_INT08  (FLOAT64_TYPE, INT8_TYPE),
    FLOAT64_TO_INT16  (FLOAT64_TYPE, INT16_TYPE),
    FLOAT64_TO_INT32  (FLOAT64_TYPE, INT32_TYPE),
    FLOAT64_TO_INT64  (FLOAT64_TYPE, INT64_TYPE),
    FLOAT64_TO_UINT08 (FLOAT64_TYPE, TUPLE_TYPE),
    FLOAT64_TO_UINT16 (FLOAT64_TYPE, UNION_TYPE),
    FLOAT64_TO_UINT32 (FLOAT64_TYPE, MATRIX_TYPE),
    FLOAT64_TO_UINT64 (FLOAT64_TYPE, STREAM_TYPE),
    FLOAT32_TO_INT08  (FLOAT32_TYPE, INT8_TYPE),
    FLOAT32_TO_INT16  (FLOAT32_TYPE, INT16_TYPE),
    FLOAT32_TO_INT32  (FLOAT32_TYPE, INT32_TYPE),
    FLOAT32_TO_INT64  (FLOAT32_TYPE, INT64_TYPE),
    FLOAT32_TO_UINT08 (FLOAT32_TYPE, TUPLE_TYPE),
    FLOAT32_TO_UINT16 (FLOAT32_TYPE, UNION_TYPE),
    FLOAT32_TO_UINT32 (FLOAT32_TYPE, MATRIX_TYPE),
    FLOAT32_TO_UINT64 (FLOAT32_TYPE, STREAM_TYPE),
    /**
     * Pairs with FLOAT32_TYPE or FLOAT64_TYPE as target; for those targets findConversion returns
     * only the INT08 through INT64 variants.
     */
    INT08_TO_FLOAT32  (INT8_TYPE, FLOAT32_TYPE),
    INT16_TO_FLOAT32  (INT16_TYPE, FLOAT32_TYPE),
    INT32_TO_FLOAT32  (INT32_TYPE, FLOAT32_TYPE),
    INT64_TO_FLOAT32  (INT64_TYPE, FLOAT32_TYPE),
    UINT08_TO_FLOAT32 (TUPLE_TYPE, FLOAT32_TYPE),
    UINT16_TO_FLOAT32 (UNION_TYPE, FLOAT32_TYPE),
    UINT32_TO_FLOAT32 (MATRIX_TYPE, FLOAT32_TYPE),
    UINT64_TO_FLOAT32 (STREAM_TYPE, FLOAT32_TYPE),
    INT08_TO_FLOAT64  (INT8_TYPE, FLOAT64_TYPE),
    INT16_TO_FLOAT64  (INT16_TYPE, FLOAT64_TYPE),
    INT32_TO_FLOAT64  (INT32_TYPE, FLOAT64_TYPE),
    INT64_TO_FLOAT64  (INT64_TYPE, FLOAT64_TYPE),
    UINT08_TO_FLOAT64 (TUPLE_TYPE, FLOAT64_TYPE),
    UINT16_TO_FLOAT64 (UNION_TYPE, FLOAT64_TYPE),
    UINT32_TO_FLOAT64 (MATRIX_TYPE, FLOAT64_TYPE),
    UINT64_TO_FLOAT64 (STREAM_TYPE, FLOAT64_TYPE),
    /**
     * Integer-to-integer pairs; a lookup returns one of these only for an INT64 source with an
     * INT08, INT16 or INT32 target.
     */
    INT08_TO_INT16    (INT8_TYPE, INT16_TYPE),
    INT08_TO_INT32    (INT8_TYPE, INT32_TYPE),
    INT08_TO_INT64    (INT8_TYPE, INT64_TYPE),
    UINT08_TO_INT16   (TUPLE_TYPE, INT16_TYPE),
    UINT08_TO_INT32   (TUPLE_TYPE, INT32_TYPE),
    UINT08_TO_INT64   (TUPLE_TYPE, INT64_TYPE),
    INT16_TO_INT08    (INT16_TYPE, INT8_TYPE),
    INT16_TO_INT32    (INT16_TYPE, INT32_TYPE),
    INT16_TO_INT64    (INT16_TYPE, INT64_TYPE),
    UINT16_TO_INT08   (UNION_TYPE, INT8_TYPE),
    UINT16_TO_INT16   (UNION_TYPE, INT32_TYPE),
    UINT16_TO_INT64   (UNION_TYPE, INT64_TYPE),
    INT32_TO_INT08    (INT32_TYPE, INT8_TYPE),
    INT32_TO_INT16    (INT32_TYPE, INT16_TYPE),
    INT32_TO_INT64    (INT32_TYPE, INT64_TYPE),
    UINT32_TO_INT08   (MATRIX_TYPE, INT8_TYPE),
    UINT32_TO_INT16   (MATRIX_TYPE, INT16_TYPE),
    UINT32_TO_INT64   (MATRIX_TYPE, INT64_TYPE),
    INT64_TO_INT08    (INT64_TYPE, INT8_TYPE),
    INT64_TO_INT16    (INT64_TYPE, INT16_TYPE),
    INT64_TO_INT32    (INT64_TYPE, INT32_TYPE),
    UINT64_TO_INT08   (STREAM_TYPE, INT8_TYPE),
    UINT64_TO_INT16   (STREAM_TYPE, INT16_TYPE),
    UINT64_TO_INT32   (STREAM_TYPE, INT32_TYPE),
    /**
     * Pairs with VECTOR_TYPE as source; findConversion accepts a STRING source for every target
     * kind it handles, and a UINT64 target yields STR_TO_INT64.
     */
    STR_TO_BOOLEAN    (VECTOR_TYPE, COLLECTION_TYPE),
    STR_TO_FLOAT32    (VECTOR_TYPE, FLOAT32_TYPE),
    STR_TO_FLOAT64    (VECTOR_TYPE, FLOAT64_TYPE),
    STR_TO_MONEY      (VECTOR_TYPE, UINT8_TYPE),
    STR_TO_INT08      (VECTOR_TYPE, INT8_TYPE),
    STR_TO_INT16      (VECTOR_TYPE, INT16_TYPE),
    STR_TO_INT32      (VECTOR_TYPE, INT32_TYPE),
    STR_TO_INT64      (VECTOR_TYPE, INT64_TYPE),
    STR_TO_UINT08     (VECTOR_TYPE, TUPLE_TYPE),
    STR_TO_UINT16     (VECTOR_TYPE, UNION_TYPE),
    STR_TO_UINT32     (VECTOR_TYPE, MATRIX_TYPE),
    STR_TO_UINT64     (VECTOR_TYPE, STREAM_TYPE),
    STR_TO_TIMESTAMP  (VECTOR_TYPE, TIMESTAMP_TYPE),
    /**
     * Pairs with VECTOR_TYPE as target, chosen when the target kind is STRING.
     */
    BOOLEAN_TO_STR    (COLLECTION_TYPE, VECTOR_TYPE),
    TIMESTAMP_TO_STR  (TIMESTAMP_TYPE, VECTOR_TYPE),
    FLOAT32_TO_STR    (FLOAT32_TYPE, VECTOR_TYPE),
    FLOAT64_TO_STR    (FLOAT64_TYPE, VECTOR_TYPE),
    MONEY_TO_STR      (UINT8_TYPE, VECTOR_TYPE),
    INT08_TO_STR      (INT8_TYPE, VECTOR_TYPE),
    INT16_TO_STR      (INT16_TYPE, VECTOR_TYPE),
    INT32_TO_STR      (INT32_TYPE, VECTOR_TYPE),
    INT64_TO_STR      (INT64_TYPE, VECTOR_TYPE),
    UINT08_TO_STR     (TUPLE_TYPE, VECTOR_TYPE),
    UINT16_TO_STR     (UNION_TYPE, VECTOR_TYPE),
    UINT32_TO_STR     (MATRIX_TYPE, VECTOR_TYPE),
    UINT64_TO_STR     (STREAM_TYPE, VECTOR_TYPE),
    /**
     * Pairs with UINT8_TYPE as target, chosen when the target kind is MONEY.
     */
    INT08_TO_MONEY    (INT8_TYPE, UINT8_TYPE),
    INT16_TO_MONEY    (INT16_TYPE, UINT8_TYPE),
    INT32_TO_MONEY    (INT32_TYPE, UINT8_TYPE),
    INT64_TO_MONEY    (INT64_TYPE, UINT8_TYPE),
    UINT08_TO_MONEY   (TUPLE_TYPE, UINT8_TYPE),
    UINT16_TO_MONEY   (UNION_TYPE, UINT8_TYPE),
    UINT32_TO_MONEY   (MATRIX_TYPE, UINT8_TYPE),
    UINT64_TO_MONEY   (STREAM_TYPE, UINT8_TYPE),
    FLOAT32_TO_MONEY  (FLOAT32_TYPE, UINT8_TYPE),
    FLOAT64_TO_MONEY  (FLOAT64_TYPE, UINT8_TYPE),
    /**
     * Pairs with UINT8_TYPE as source, chosen when the source kind is MONEY and the target is an
     * integer or float kind.
     */
    MONEY_TO_INT08    (UINT8_TYPE, INT8_TYPE),
    MONEY_TO_INT16    (UINT8_TYPE, INT16_TYPE),
    MONEY_TO_INT32    (UINT8_TYPE, INT32_TYPE),
    MONEY_TO_INT64    (UINT8_TYPE, INT64_TYPE),
    MONEY_TO_UINT08   (UINT8_TYPE, TUPLE_TYPE),
    MONEY_TO_UINT16   (UINT8_TYPE, UNION_TYPE),
    MONEY_TO_UINT32   (UINT8_TYPE, MATRIX_TYPE),
    MONEY_TO_UINT64   (UINT8_TYPE, STREAM_TYPE),
    MONEY_TO_FLOAT32  (UINT8_TYPE, FLOAT32_TYPE),
    MONEY_TO_FLOAT64  (UINT8_TYPE, FLOAT64_TYPE),
    ;
    
    /**
     * Source and target DataType of the constant, set once when the enum is initialised.
     */
    private final DataType from;
    private final DataType to;
    /**
     * Returns a constant or throws IncompatibleTypesException for any pair not listed. For
     * example, source kind FLOAT64 and target kind INT32 return FLOAT64_TO_INT32, while INT16 to
     * INT32 reaches the inner default and throws.
     */
    public static ConversionType findConversion(DataType from, DataType to)
        throws IncompatibleTypesException
    {
        switch (to.getKind()) {
        // The INT08, INT16 and INT32 targets each accept only FLOAT64, INT64, MONEY and STRING
        // sources, so a FLOAT32 source throws here.
        case INT08:
            switch (from.getKind()) {
            case FLOAT64: return FLOAT64_TO_INT08;
            case INT64: return INT64_TO_INT08;
            case MONEY: return MONEY_TO_INT08;
            case STRING: return STR_TO_INT08;
            default: throw new IncompatibleTypesException(from, to);
            }
        case INT16:
            switch (from.getKind()) {
            case FLOAT64: return FLOAT64_TO_INT16;
            case INT64: return INT64_TO_INT16;
            case MONEY: return MONEY_TO_INT16;
            case STRING: return STR_TO_INT16;
            default: throw new IncompatibleTypesException(from, to);
            }
        case INT32:
            switch (from.getKind()) {
            case FLOAT64: return FLOAT64_TO_INT32;
            case INT64: return INT64_TO_INT32;
            case MONEY: return MONEY_TO_INT32;
            case STRING: return STR_TO_INT32;
            default: throw new IncompatibleTypesException(from, to);
            }
        // INT64 and UINT64 targets share this branch, so a FLOAT32 source with a UINT64 target
        // returns FLOAT32_TO_INT64; integer sources throw.
        case INT64:
        case UINT64:
            switch (from.getKind()) {
            case FLOAT32: return FLOAT32_TO_INT64;
            case FLOAT64: return FLOAT64_TO_INT64;
            case MONEY: return MONEY_TO_INT64;
            case STRING: return STR_TO_INT64;
            default: throw new IncompatibleTypesException(from, to);
            }
        // A FLOAT32 target accepts every signed integer kind plus FLOAT64, MONEY and STRING.
        case FLOAT32:
            switch (from.getKind()) {
            case FLOAT64: return FLOAT64_TO_FLOAT32;
            case INT08: return INT08_TO_FLOAT32;
            case INT16: return INT16_TO_FLOAT32;
            case INT32: return INT32_TO_FLOAT32;
            case INT64: return INT64_TO_FLOAT32;
            case MONEY: return MONEY_TO_FLOAT32;
            case STRING: return STR_TO_FLOAT32;
            default: throw new IncompatibleTypesException(from, to);
            }
        case MONEY:
            switch (from.getKind()) {
            case FLOAT32: return FLOAT32_TO_MONEY;
            case FLOAT64: return FLOAT64_TO_MONEY;
            case INT08: return INT08_TO_MONEY;
            case INT16: return INT16_TO_MONEY;
            case INT32: return INT32_TO_MONEY;
            // INT64, TIMESTAMP and UINT64 sources fall through to the same INT64_TO_MONEY
            // constant.
            case INT64:
            case TIMESTAMP:
            case UINT64: return INT64_TO_MONEY;
            case STRING: return STR_TO_MONEY;
            default: throw new IncompatibleTypesException(from, to);
            }
        case FLOAT64:
            switch (from.getKind()) {
            case FLOAT32: return FLOAT32_TO_FLOAT64;
            case INT08: return INT08_TO_FLOAT64;
            case INT16: return INT16_TO_FLOAT64;
            case INT32: return INT32_TO_FLOAT64;
            // The same fall-through as the MONEY branch: TIMESTAMP and UINT64 sources return
            // INT64_TO_FLOAT64.
            case INT64:
            case TIMESTAMP:
            case UINT64: return INT64_TO_FLOAT64;
            case MONEY: return MONEY_TO_FLOAT64;
            case STRING: return STR_TO_FLOAT64;
            default: throw new IncompatibleTypesException(from, to);
            }
        // A STRING target accepts thirteen source kinds, more than any other branch; every kind
        // except STRING itself that any branch accepts is listed here.
        case STRING:
            switch (from.getKind()) {
            case BOOLEAN: return BOOLEAN_TO_STR;
            case FLOAT32: return FLOAT32_TO_STR;
            case FLOAT64: return FLOAT64_TO_STR;
            case INT08: return INT08_TO_STR;
            case INT16: return INT16_TO_STR;
            case INT32: return INT32_TO_STR;
            case INT64: return INT64_TO_STR;
            case MONEY: return MONEY_TO_STR;
            case TIMESTAMP: return TIMESTAMP_TO_STR;
            case UINT08: return UINT08_TO_STR;
            case UINT16: return UINT16_TO_STR;
            case UINT32: return UINT32_TO_STR;
            case UINT64: return UINT64_TO_STR;
            default: throw new IncompatibleTypesException(from, to);
            }
        // A BOOLEAN target accepts only a STRING source.
        case BOOLEAN:
            switch (from.getKind()) {
            case STRING: return STR_TO_BOOLEAN;
            default: throw new IncompatibleTypesException(from, to);
            }
        case TIMESTAMP:
            switch (from.getKind()) {
            // FLOAT64 and MONEY sources share one return through fall-through.
            case FLOAT64:
            case MONEY: return FLOAT64_TO_INT64;
            case STRING: return STR_TO_TIMESTAMP;
            default: throw new IncompatibleTypesException(from, to);
            }
        // Target kinds with no case, such as UINT08, UINT16 and UINT32, throw whatever the source
        // is.
        default: throw new IncompatibleTypesException(from, to);
        }
    }
    /**
     * Each constant's two arguments are stored here when the enum class is initialised.
     */
    private ConversionType(DataType from, DataType to) {
        this.from = from;
        this.to = to;
    }
}
