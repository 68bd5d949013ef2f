package app.flow;

/**
 * An object with a fixed position in an ordering; the key type of a
 * {@link DependencyTable}.
 */
public interface Ordered {

    /** Returns the position of this object in its ordering. */
    int getId();
}
