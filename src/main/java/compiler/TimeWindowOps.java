/*
 * Argument patterns for time window functions: eight-argument MAX and SUM forms and nine-argument
 * _EXT forms. isWindowOp tells the nine-argument calls apart.
 */
package compiler;

import expr.ArgSpec;
import expr.Argument;
import expr.FunctionCall;
import types.ArrayType;
import types.DataType;

public abstract class TimeWindowOps {
    private static final Argument plainOp = ArgSpec.TIMESTAMP_ARG;
    private static final Argument altOp = ArgSpec.FLOAT_ARG;
    private static final Argument
            maxOp = new ArgSpec(new ArrayType(DataType.INT64_TYPE, 8)),
            maxOpDelayed = new ArgSpec(new ArrayType(DataType.INT64_TYPE, 8), 2);
    private static final Argument
            sumOp = new ArgSpec(new ArrayType(DataType.FLOAT64_TYPE, 8)),
            sumOpDelayed = new ArgSpec(new ArrayType(DataType.FLOAT64_TYPE, 8), 2);

    /**
     * Five timestamp arguments, then three INT64 arrays of length 8, with the delayed spec in the
     * middle.
     */
    public static final Argument[] MAX_PATTERN = {plainOp, plainOp, plainOp, plainOp, plainOp, maxOp, maxOpDelayed, maxOp};
    /**
     * Same as MAX_PATTERN plus a ninth delayed array.
     */
    public static final Argument[] MAX_PATTERN_EXT = {plainOp, plainOp, plainOp, plainOp, plainOp, maxOp, maxOpDelayed, maxOp, maxOpDelayed};
    /**
     * Like MAX_PATTERN, but the fifth argument is a float and the arrays hold FLOAT64.
     */
    public static final Argument[] SUM_PATTERN = {plainOp, plainOp, plainOp, plainOp, altOp, sumOp, sumOpDelayed, sumOp};
    public static final Argument[] SUM_PATTERN_EXT = {plainOp, plainOp, plainOp, plainOp, altOp, sumOp, sumOpDelayed, sumOp, sumOpDelayed};

    private static void checkTimeWindow(FunctionCall call) {
        // Only $timeWindowMax, $timeWindowMin and $timeWindowSum pass, and only when assertions
        // are enabled.
        assert call.getFunction().getName().equals("$timeWindowMax")
                || call.getFunction().getName().equals("$timeWindowMin")
                || call.getFunction().getName().equals("$timeWindowSum");
    }

    public static boolean isWindowOp(FunctionCall call) {
        checkTimeWindow(call);
        // Nine arguments, the length of the _EXT patterns, give true; any other count gives false.
        return call.getArgCount() == 9;
    }

    /** Whether the time window operation carries time values, as {@link #isWindowOp(FunctionCall)}. */
    public static boolean hasTimeValues(FunctionCall call) {
        return isWindowOp(call);
    }
}
