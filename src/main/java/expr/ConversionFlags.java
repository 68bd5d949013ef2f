package expr;

/** The flags of a type match: which differences a match of two types allows.
 */
public final class ConversionFlags {
    /** Member names of tuples and signatures may differ. */
    public static final int IGNORE_NAMES = 1;

    /** Arrays of the same element type match whatever their lengths. */
    public static final int ANY_LENGTH = 2;

    /** A string matches every type it converts to. */
    public static final int STRING_CONVERSION = 4;

    private ConversionFlags() {
    }

    public static boolean ignoresNames(int flags) {
        return (flags & IGNORE_NAMES) != 0;
    }

    public static boolean allowsAnyLength(int flags) {
        return (flags & ANY_LENGTH) != 0;
    }

    public static boolean allowsStringConversion(int flags) {
        return (flags & STRING_CONVERSION) != 0;
    }
}
