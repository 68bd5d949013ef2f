package debug;

/**
 * Debugging switches, read from system properties.
 */
public final class Debug {

    /** Whether the compiler prints its intermediate programs; set with -Dsoldanex.debug=true. */
    public static final boolean enabled = Boolean.getBoolean("soldanex.debug");

    private Debug() {
    }

    /** Returns the integer system property {@code name}, or {@code def} if it is not set. */
    public static int getInt(String name, int def) {
        return Integer.getInteger(name, def);
    }
}
