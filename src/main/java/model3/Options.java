package model3;

import settings.Defaults;

/**
 * Copyable settings; copy makes a shallow field copy through Object.clone, and clone delegates to
 * it.
 */
public class Options implements Cloneable {
    public static final Options DEFAULT = new Options();

    public boolean enabled = Defaults.ENABLED;

    private int generation = -1;

    public Options copy() {
        try {
            return (Options) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; wrapped in Error rather than
            // declared.
            throw new Error(e);
        }
    }

    @Override
    public Object clone() {
        return copy();
    }
}
