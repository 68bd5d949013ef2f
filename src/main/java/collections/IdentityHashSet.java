/*
 * Open-addressing hash set that matches elements by reference using identity hash codes, so equal
 * but distinct objects are kept separately.
 */
package collections;

/**
 * {@link OpenHashSet} that compares elements by identity.
 */
public class IdentityHashSet extends OpenHashSet
{


    public IdentityHashSet() {
    }

    public IdentityHashSet(int expectedMaxSize) {
        super(expectedMaxSize);
    }

    @Override
    protected boolean keysEqual(Object key1, Object key2) {
        return key1 == key2;
    }

    @Override
    protected int hashOf(Object key) {
        return System.identityHashCode(key);
    }
}
