package expr;

import compiler.TimeWindowOps;
import types.DataType;

/**
 * The built-in functions. Overloads share a name: the call names the function and the types of the
 * arguments choose the overload (see {@link ConversionResolver}).
 */
public enum TimeWindowOp implements ArgsHolder {
    ABS_INT64("abs", DataType.INT64_TYPE, 0, new ArgSpec(DataType.INT64_TYPE)),
    ABS_FLOAT64("abs", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG),
    ABS_MONEY("abs", DataType.MONEY_TYPE, 0, ArgSpec.ARRAY_ARG),
    SQRT("sqrt", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG),
    SIN("sin", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG),
    COS("cos", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG),
    IIF_INT64("iif", DataType.INT64_TYPE, 0, ArgSpec.BOOL_ARG, new ArgSpec(DataType.INT64_TYPE), new ArgSpec(DataType.INT64_TYPE)),
    IIF_FLOAT64("iif", DataType.FLOAT64_TYPE, 0, ArgSpec.BOOL_ARG, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_ARG),
    IIF_MONEY("iif", DataType.MONEY_TYPE, 0, ArgSpec.BOOL_ARG, ArgSpec.ARRAY_ARG, ArgSpec.ARRAY_ARG),
    MROUND_MONEY("mround", DataType.MONEY_TYPE, 0, ArgSpec.ARRAY_ARG, ArgSpec.ARRAY_ARG),
    MIN_INT64("min", DataType.INT64_TYPE, 0, new ArgSpec(DataType.INT64_TYPE), new ArgSpec(DataType.INT64_TYPE), ArgSpec.INT_OPT_ARG),
    MIN_FLOAT64("min", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_OPT_ARG),
    MIN_INT64_ARRAY("min", DataType.INT64_TYPE, 0, ArgSpec.FIELD_ARG_ZERO),
    MIN_FLOAT64_ARRAY("min", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG_ZERO),
    MAX_INT64("max", DataType.INT64_TYPE, 0, new ArgSpec(DataType.INT64_TYPE), new ArgSpec(DataType.INT64_TYPE), ArgSpec.INT_OPT_ARG),
    MAX_FLOAT64("max", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_OPT_ARG),
    MAX_INT64_ARRAY("max", DataType.INT64_TYPE, 0, ArgSpec.FIELD_ARG_ZERO),
    MAX_FLOAT64_ARRAY("max", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG_ZERO),
    SUM_INT64("sum", DataType.INT64_TYPE, 0, new ArgSpec(DataType.INT64_TYPE), new ArgSpec(DataType.INT64_TYPE), ArgSpec.INT_OPT_ARG),
    SUM_FLOAT64("sum", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_ARG, ArgSpec.FLOAT_OPT_ARG),
    SUM_INT64_ARRAY("sum", DataType.INT64_TYPE, 0, ArgSpec.FIELD_ARG_ZERO),
    SUM_FLOAT64_ARRAY("sum", DataType.FLOAT64_TYPE, 0, ArgSpec.FLOAT_ARG_ZERO),
    AGG_MIN_INT64("min", DataType.INT64_TYPE, Flags.AGGREGATE, new ArgSpec(DataType.INT64_TYPE, ArgSpec.AGGREGATE)),
    AGG_MIN_FLOAT64("min", DataType.FLOAT64_TYPE, Flags.AGGREGATE, new ArgSpec(DataType.FLOAT64_TYPE, ArgSpec.AGGREGATE)),
    AGG_MAX_INT64("max", DataType.INT64_TYPE, Flags.AGGREGATE, new ArgSpec(DataType.INT64_TYPE, ArgSpec.AGGREGATE)),
    AGG_MAX_FLOAT64("max", DataType.FLOAT64_TYPE, Flags.AGGREGATE, new ArgSpec(DataType.FLOAT64_TYPE, ArgSpec.AGGREGATE)),
    AGG_SUM_INT64("sum", DataType.INT64_TYPE, Flags.AGGREGATE, new ArgSpec(DataType.INT64_TYPE, ArgSpec.AGGREGATE)),
    AGG_SUM_FLOAT64("sum", DataType.FLOAT64_TYPE, Flags.AGGREGATE, new ArgSpec(DataType.FLOAT64_TYPE, ArgSpec.AGGREGATE)),
    TIME_WINDOW_MAX_INT64("$timeWindowMax", DataType.INT64_TYPE, 0, TimeWindowOps.MAX_PATTERN),
    TIME_WINDOW_MAX_TV_INT64("$timeWindowMax", DataType.INT64_TYPE, 0, TimeWindowOps.MAX_PATTERN_EXT),
    TIME_WINDOW_MAX_FLOAT64("$timeWindowMax", DataType.FLOAT64_TYPE, 0, TimeWindowOps.SUM_PATTERN),
    TIME_WINDOW_MAX_TV_FLOAT64("$timeWindowMax", DataType.FLOAT64_TYPE, 0, TimeWindowOps.SUM_PATTERN_EXT),
    TIME_WINDOW_MIN_INT64("$timeWindowMin", DataType.INT64_TYPE, 0, TimeWindowOps.MAX_PATTERN),
    TIME_WINDOW_MIN_TV_INT64("$timeWindowMin", DataType.INT64_TYPE, 0, TimeWindowOps.MAX_PATTERN_EXT),
    TIME_WINDOW_MIN_FLOAT64("$timeWindowMin", DataType.FLOAT64_TYPE, 0, TimeWindowOps.SUM_PATTERN),
    TIME_WINDOW_MIN_TV_FLOAT64("$timeWindowMin", DataType.FLOAT64_TYPE, 0, TimeWindowOps.SUM_PATTERN_EXT),
    TIME_WINDOW_SUM_INT64("$timeWindowSum", DataType.INT64_TYPE, 0, TimeWindowOps.MAX_PATTERN),
    TIME_WINDOW_SUM_TV_INT64("$timeWindowSum", DataType.INT64_TYPE, 0, TimeWindowOps.MAX_PATTERN_EXT),
    TIME_WINDOW_SUM_FLOAT64("$timeWindowSum", DataType.FLOAT64_TYPE, 0, TimeWindowOps.SUM_PATTERN),
    TIME_WINDOW_SUM_TV_FLOAT64("$timeWindowSum", DataType.FLOAT64_TYPE, 0, TimeWindowOps.SUM_PATTERN_EXT),
    GET_NANOTIME("getNanoTime", DataType.TIMESTAMP_TYPE, 0),
    SET_NANOTIME("setNanoTime", DataType.VOID_TYPE, 0, ArgSpec.DATE_ARG),
    SCHEDULE_TIMER("scheduleTimer", DataType.VOID_TYPE, 0, ArgSpec.ENUM_ARG, new ArgSpec(DataType.INT64_TYPE)),
    CANCEL_TIMER("cancelTimer", DataType.VOID_TYPE, 0, ArgSpec.ENUM_ARG),
    START_ADAPTER("startAdapter", DataType.VOID_TYPE, 0, ArgSpec.ANY_ARG),
    STOP_ADAPTER("stopAdapter", DataType.VOID_TYPE, 0, ArgSpec.ANY_ARG),
    IS_CONNECTED("isConnected", DataType.BOOLEAN_TYPE, 0, ArgSpec.ANY_ARG),
    OPEN_SOCKET("openSocket", DataType.VOID_TYPE, 0, ArgSpec.ANY_ARG, new ArgSpec(DataType.INT64_TYPE)),
    CLOSE_SOCKET("closeSocket", DataType.VOID_TYPE, 0, new ArgSpec(DataType.INT64_TYPE)),
    SET_MESSAGE_FILTER("setMessageFilter", DataType.VOID_TYPE, 0, new ArgSpec(DataType.INT64_TYPE), new ArgSpec(DataType.INT64_TYPE)),
    SET_MESSAGE_FILTER_VALUE("setMessageFilterValue", DataType.VOID_TYPE, 0, ArgSpec.SPECIAL_ARG, ArgSpec.COLLECTION_ARG, ArgSpec.NUMERIC_ARG),
    RESET_MESSAGE_FILTER_VALUE("resetMessageFilterValue", DataType.VOID_TYPE, 0, ArgSpec.SPECIAL_ARG),
    COMMIT_MESSAGE_FILTER("commitMessageFilter", DataType.VOID_TYPE, 0, ArgSpec.SPECIAL_ARG),
    SET_OUTPUT_SIZE("setOutputSize", DataType.VOID_TYPE, 0, new ArgSpec(DataType.INT64_TYPE)),
    GET_SIZE("getSize", DataType.INT64_TYPE, 0, ArgSpec.NUMERIC_ARG),
    GET_CHIPID("getChipId", DataType.INT64_TYPE, 0),
    LOG_DEBUG("logDebug", DataType.VOID_TYPE, 0, ArgSpec.COLLECTION_ARG, ArgSpec.NUMERIC_OPT_ARG),
    LOG_INFO("logInfo", DataType.VOID_TYPE, 0, ArgSpec.COLLECTION_ARG, ArgSpec.NUMERIC_OPT_ARG),
    LOG_ERROR("logError", DataType.VOID_TYPE, 0, ArgSpec.COLLECTION_ARG, ArgSpec.NUMERIC_OPT_ARG),
    PRINTF("printf", DataType.STRING_TYPE, 0, ArgSpec.COLLECTION_ARG, ArgSpec.NUMERIC_ARG, new ArgSpec(DataType.INT64_TYPE), new ArgSpec(DataType.INT64_TYPE)),
    STR_TRIM("trim", DataType.STRING_TYPE, 0, ArgSpec.COLLECTION_ARG),
    STR_RSHIFT("strRShift", DataType.STRING_TYPE, 0, ArgSpec.COLLECTION_ARG, new ArgSpec(DataType.INT64_TYPE)),
    PACK_BYTES("packBytes", DataType.STRING_TYPE, 0, ArgSpec.NUMERIC_OPT_ARG),
    FIX_MESSAGE("fixMessage", DataType.STRING_TYPE, 0, ArgSpec.NUMERIC_OPT_ARG),
    SWAP("swap", DataType.VOID_TYPE, 0, ArgSpec.NUMERIC_ARG, ArgSpec.NUMERIC_ARG),
    SWAPIF("swapIf", DataType.VOID_TYPE, 0, ArgSpec.BOOL_ARG, ArgSpec.NUMERIC_ARG, ArgSpec.NUMERIC_ARG),
    HASHTABLE_NEW("hashtableNew", DataType.VOID_TYPE, 0, ArgSpec.BYTE_ARG),
    HASHTABLE_GET("hashtableGet", DataType.ANY_TYPE, 0, ArgSpec.BYTE_ARG, ArgSpec.NUMERIC_ARG),
    HASHTABLE_PUT("hashtablePut", DataType.VOID_TYPE, 0, ArgSpec.BYTE_ARG, ArgSpec.NUMERIC_ARG, ArgSpec.NUMERIC_ARG),
    GET("get", DataType.ANY_TYPE, 0, ArgSpec.BYTE_ARG, ArgSpec.NUMERIC_ARG),
    PUT("put", DataType.VOID_TYPE, 0, ArgSpec.BYTE_ARG, ArgSpec.NUMERIC_ARG, ArgSpec.NUMERIC_ARG),
    OLDGROUPVAL("oldGroupVal", null, 0, ArgSpec.NUMERIC_ARG);

    /** Properties of a function. */
    private static final class Flags {
        /** The function aggregates the values of its argument over a group. */
        static final int AGGREGATE = 2;
    }

    private final String name;

    /** The type of the result; null for the type of the first argument. */
    private final DataType resultType;

    private final int flags;

    private final Argument[] argSpecs;

    TimeWindowOp(String name, DataType resultType, int flags, Argument... argSpecs) {
        this.name = name;
        this.resultType = resultType;
        this.flags = flags;
        this.argSpecs = argSpecs;
    }

    /** The name calls use. */
    public String getName() {
        return name;
    }

    @Override
    public Argument[] getArgSpecs() {
        return argSpecs;
    }

    public int getArity() {
        return argSpecs.length;
    }

    public Argument getDescriptor(int index) {
        return argSpecs[index];
    }

    /** The type of the result of a call with the given arguments. */
    public DataType resolveType(Expression... args) {
        if (this == FIX_MESSAGE) {
            // the message is the concatenation of its parts
            int length = 0;
            for (Expression arg : args)
                length += ((types.StringType) arg.getType()).getLength();
            return types.StringType.withLength(length);
        }
        if (this == PACK_BYTES) {
            // the bytes of its parts, packed into 64-bit words
            return new types.ArrayType(DataType.INT64_TYPE, (compiler.DataSchema.totalSize(args) + 7) / 8);
        }
        if (this == GET) {
            // the value stored in the map
            return ((types.AbstractMapType) args[0].getType()).getValueType();
        }
        return resultType != null ? resultType : args[0].getType();
    }

    /** The storage category of the result. */
    public Category getCategory() {
        return Category.TEMP;
    }

    public boolean isAggregate() {
        return (flags & Flags.AGGREGATE) != 0;
    }

    /** Whether the function has no result. */
    public boolean isProcedure() {
        return resultType != null && resultType.isVoid();
    }
}
