/*
 * Holds a shared zero-length string array for callers needing an empty list.
 */
package marketdata;

public interface MarketConstants {
    public static final String[] EMPTY_LIST = new String[0];
}
