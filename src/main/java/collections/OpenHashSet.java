package collections;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * Hash set with open addressing and linear probing. Null elements are stored
 * as a marker object.
 */
public class OpenHashSet extends AbstractSet
{
    /** Internal storage of null keys. */
    private static final Object NULL_KEY = new Object();

    /**
     * null is stored as NULL_KEY, so a null slot always means an empty slot.
     */
    private static Object maskNull(Object key) {
        return key == null ? NULL_KEY : key;
    }

    /**
     * Smallest power of two not below cap: 5 gives 8 and 8 gives 8. A cap of 0 or less gives 1,
     * and the result is capped at 2^30.
     */
    private static final int tableSizeFor(int cap) {
        int n = cap - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        return (n < 0) ? 1 : (n >= 1 << 30) ? 1 << 30 : n + 1;
    }

    static Object unmaskNull(Object key) {
        return (key == NULL_KEY) ? null : key;
    }

    /** The table, resized as necessary. Length MUST Always be a power of two. */
    transient Object[] table;

    /**
     * The number of elements contained in this set.
     */
    transient int count = 0;

    public OpenHashSet() {
        table = new Object[4];
    }

    /**
     * The size is rounded to a power of two but not scaled for the 3/4 load. With 6 the table gets
     * 8 slots and grows on the 7th add.
     */
    public OpenHashSet(int expectedMaxSize) {
        table = new Object[tableSizeFor(expectedMaxSize)];
    }

    @Override
    public boolean add(Object key) {
        // Returns either the slot already holding an equal key or the first empty slot in its
        // probe chain.
        int i = findInsertIndex(key);

        if (table[i] == null) {
            // add NULL_KEY instead of null value to the table
            if (ensureCapacity(++count))
                 i = findInsertIndex(key);

            table[i] = maskNull(key);
            return true;
        } else
            return false;
    }

    /**
     * Grows the table once for the incoming elements before adding them.
     *
     * @param c     collection
     * @return <tt>true</tt> if set changed as result of the call
     */
    @Override
    public boolean addAll(Collection c) {
        reserve(c.size());
        return super.addAll(c);
    }

    /**
     * Removes all of the elements from this set.
     * The set will be empty after this call.
     */
    public void clear() {
        table = new Object[4];
        count = 0;
    }

    public boolean contains(Object key) {
        return findIndex(key) >= 0;
    }

    /**
     * Resize the table to hold given number of elements.
     *
     * @param newCapacity       the number of elements to hold
     * @return <tt>true</tt> if capacity has been expanded and
     * <tt>false</tt> if not
     */
    private boolean ensureCapacity(int newCapacity) {
        // Load limit is 3/4: a 4-slot table holds 3 elements, and the 4th doubles it to 8.
        if (table.length * 3 >= newCapacity * 4)
            return false;

        int newLength = table.length << 1;
        while (newLength * 3 < newCapacity * 4)
            newLength = newLength << 1;

        Object[] oldTable = table;
        table = new Object[newLength];

        // Stored keys are distinct, so reinsertion needs only a probe for an empty slot, with no
        // equality checks.
        for (Object oldKey : oldTable) {
            if (oldKey != null) {
                Object key = unmaskNull(oldKey);
                int i = hashIndex(key);

                while (table[i] != null) {
                    i++;
                    if (i == table.length)
                        i = 0;
                }

                table[i] = oldKey;
            }
        }

        return true;
    }

    private int findIndex(Object key) {
        int index = hashIndex(key);
        Object nullKey;

        // The probe stops at the first empty slot. This terminates because the 3/4 load limit
        // keeps at least one slot empty.
        while ((nullKey = table[index]) != null) {
            if (keysEqual(key, unmaskNull(nullKey))) {
                return index;
            }

            index++;
            if (index == table.length)
                index = 0;
        }

        return -1;
    }


    private int findInsertIndex(Object key) { // extended contains
        int i = hashIndex(key);
        Object keyFound;

        while ((keyFound = table[i]) != null) {
            if (keysEqual(key, unmaskNull(keyFound)))
                return i;

            i++;
            if (i == table.length)
                i = 0;
        }

        return i;
    }

    /**
     * Computes the starting slot of a key from its hash.
     *
     * @return slot index within the table
     */
    private int hashIndex(Object key) {
        // Mixes the hash bits so that masking with length - 1 uses more than the low bits. The
        // table length must be a power of two.
        int h = hashOf(key);
        h += ~(h << 9);
        h ^= (h >>> 14);
        h += (h << 4);
        h ^= (h >>> 10);
        return h & (table.length - 1);
    }

    /**
     * Back-shifting instead of leaving a marker keeps every probe chain unbroken.
     */
    void removeAt(int i) {
        table[i] = null;
        --count;
        backShiftDelete(i);
    }

    // overridden in subclasses
    protected boolean keysEqual(Object key1, Object key2) {
        return key1 == null ? key2 == null : key1.equals(key2);
    }

    protected int hashOf(Object key) {
        return key == null ? 0 : key.hashCode();
    }

    public Iterator iterator() {
        return new SetIterator(this);
    }



    /**
     * Moves following elements of the probe chain into the freed slot.
     */
    private void backShiftDelete(int i) {
        // An entry at j moves into the hole at i only if its home slot h lies cyclically outside
        // (i, j]. The two branches cover the unwrapped and wrapped cases. With 8 slots and a hole
        // at 2, an entry at 3 with home 2 moves, but one with home 3 stays.
        Object key;
        int h;
        int j = i + 1;
        if (j == table.length)
            j = 0;

        while ((key = table[j]) != null) {
            h = hashIndex(unmaskNull(key));
            if (i < j) {
                if (i >= h || h > j) {
                    table[i] = table[j];
                    table[j] = null;
                    i = j;
                }
            } else if (j < h && h <= i) {
                table[i] = table[j];
                table[j] = null;
                i = j;
            }

            j++;
            if (j == table.length)
                j = 0;
        }
    }

    @Override
    public boolean remove(Object key) {
        int index = findIndex(key);

        if (index < 0)
            return false;

        removeAt(index);
        return true;
    }

    /**
     * Makes sure the underlying table contains enough space for given number of elements.
     */
    private void reserve(int expectedCount) {
        // max prevents shrinking the plan below the current count. Additions beyond the reserve
        // still grow as needed.
        ensureCapacity(Math.max(count, expectedCount));
    }

    @Override
    public int size() {
        return count;
    }

    public Object[] toArray() {
        return toArray(new Object[count]);
    }

    /**
     * Elements come out in table-slot order, not insertion order. Unused trailing slots of a are
     * nulled.
     */
    public Object[] toArray(Object[] a) {
        if (a.length < count)
            a = (Object[])Array.newInstance(a.getClass()
                    .getComponentType(), count);

        int r = 0;
        for (Object tableKey : table) {
            if (tableKey != null)
                a[r++] = unmaskNull(tableKey);
        }

        while (r < a.length)
            a[r++] = null;

        return a;
    }
}
