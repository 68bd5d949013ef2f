package settings;

/**
 * Default values of the compiler options.
 */
public final class Defaults {

    /** Options are enabled unless switched off. */
    public static final boolean ENABLED = true;

    private Defaults() {
    }
}
