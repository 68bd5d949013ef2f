/*
 * Holds time constants as LongLiterals and a table mapping unit names to nanosecond multipliers.
 * It also has helpers that turn a nanosecond delay into a divisor for times.
 */
package compiler;

import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import java.util.HashMap;
import java.util.Map;

public abstract class TimeUnits {
    public static LongLiteral MASK = LongLiteral.of(0x007F_FFFF_FFFF_FFFFL);
    public static LongLiteral NANOS_PER_SECOND = LongLiteral.of(1_000_000_000L);
    public static LongLiteral NANOS_PER_MILLI = LongLiteral.of(1_000_000L);
    /**
     * SECONDS is the same literal object as NANOS_PER_SECOND.
     */
    public static LongLiteral SECONDS = NANOS_PER_SECOND;
    /** The timer value that cancels a timer: a timer of 0 is not set. */
    public static LongLiteral CANCEL_VALUE = LongLiteral.of(0L);

    /**
     * Keys are case sensitive; "m" means minutes, not milliseconds, and a year counts as 365 days.
     */
    private static final Map<String, Long> UNIT_NANOS;

    static {
        UNIT_NANOS = new HashMap<>();
        UNIT_NANOS.put("ns", 1L);
        UNIT_NANOS.put("nanos", 1L);

        UNIT_NANOS.put("millis", 1_000_000L);
        UNIT_NANOS.put("ms", 1_000_000L);

        UNIT_NANOS.put("sec", 1_000_000_000L);
        UNIT_NANOS.put("secs", 1_000_000_000L);
        UNIT_NANOS.put("s", 1_000_000_000L);

        UNIT_NANOS.put("m", 60_000_000_000L);
        UNIT_NANOS.put("min", 60_000_000_000L);
        UNIT_NANOS.put("mins", 60_000_000_000L);

        UNIT_NANOS.put("h", 3_600_000_000_000L);
        UNIT_NANOS.put("hrs", 3_600_000_000_000L);
        UNIT_NANOS.put("hours", 3_600_000_000_000L);

        UNIT_NANOS.put("d", 86_400_000_000_000L);
        UNIT_NANOS.put("days", 86_400_000_000_000L);

        UNIT_NANOS.put("w", 604_800_000_000_000L);
        UNIT_NANOS.put("weeks", 604_800_000_000_000L);

        UNIT_NANOS.put("y", 31_536_000_000_000_000L);
        UNIT_NANOS.put("years", 31_536_000_000_000_000L);
    }

    /**
     * Returns null for a unit not in the table, e.g. "MS" or "minute".
     */
    public static Long lookupUnit(String unit) {
        return UNIT_NANOS.get(unit);
    }

    public static Expression delayBy(ExpressionBuilder f, Expression node, long delay) {
        // delay is given in ns
        final long delayMicros = delay / 1_000L;

        // Example: a 1_000_000 ns delay gives 1000, so node is divided by 1_000_000 and f.lookup
        // of its type is subtracted.
        return f.subtract(
                f.divide(node, LongLiteral.of(
                        NANOS_PER_SECOND.toLong() / delayMicros
                )),
                f.lookup(node.getType())
        );
    }

    public static long cycleOffset(long time, long delay) {
        // delay is given in ns
        final long delayMicros = delay / 1_000L;
        // Example: time 5_000_000 with a 1_000_000 ns delay gives 5_000_000 / 1_000_000 - 1 = 4.
        return (time / (NANOS_PER_SECOND.toLong() / delayMicros)) - 1;
    }
}
