/*
 * Enumerates asset classes, some of which group others as sub-classes, and gives each a lowercase
 * label; fromLabel and labels both walk the cached VALUES array in declaration order.
 */
package marketdata;

public enum AssetClass {
    FX,
    EQUITIES,
    CORPORATE_BONDS,
    GOVERMENT_BONDS,
    BONDS(CORPORATE_BONDS, GOVERMENT_BONDS),
    SECURITIES(EQUITIES, BONDS),
    COMMODITIES,
    FORWARDS,
    FUTURES,
    OPTIONS,
    SWAPS,
    DERIVATIVES(FORWARDS, FUTURES, OPTIONS, SWAPS),
    MONEY;
    static final AssetClass[] VALUES = values();

    /**
     * Linear scan on exact, case-sensitive label match; returns null when nothing matches and
     * throws NullPointerException for a null label.
     */
    public static AssetClass fromLabel(String label) {
        for (AssetClass v : VALUES)
            if (label.equals(v.label))
                return v;
        return null;
    }

    public static String[] labels() {
        String[] result = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
            result[i] = VALUES[i].label;
        return result;
    }

    private AssetClass() { subClasses = null; }

    private AssetClass(AssetClass... subClasses) {
        this.subClasses = subClasses;
    }

    /**
     * CORPORATE_BONDS becomes "corporate bonds".
     */
    private final String label = name().toLowerCase().replaceAll("_", " ");
    private AssetClass[] subClasses;
}
