package types;

/**
 * A fixed point decimal type: a 64 bit integer scaled by a power of ten.
 */
public abstract class DecimalType extends DataType {
    /** Number of decimal digits after the point. */
    private final int scale;

    protected DecimalType(TypeKind kind, int scale) {
        super(kind);
        this.scale = scale;
    }

    /**
     * Returns ten raised to the given power.
     */
    public static int powerOfTen(int digits) {
        int result = 1;

        for (int i = 0; i < digits; i++) {
            result *= 10;
        }
        return result;
    }

    /**
     * Returns the number of decimal digits after the point.
     */
    public int scale() {
        return scale;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 8;
    }
}
