package collections;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List backed by an array of a given component type.
 */
public class ObjectArrayList implements CopyableList {

/**
 * A single shared instance is returned by every empty() call.
 */
static private final CopyableList EMPTY = new EmptyTypedList(Object.class, 0);

    public static CopyableList empty() {
        return EMPTY;
    }

    private Class componentType;

    /**
     * Slots at and beyond count are kept null by the removal paths. This is what lets set() extend
     * the list with null gaps.
     */
    Object[] elements;

    /**
     * The <tt>size</tt> is also the index of the next element to be added.
     */
    private int count;

    /**
     * size is the initial capacity, not the element count, so the list starts empty. Because the
     * array has the given runtime component type, storing any other type throws
     * ArrayStoreException.
     */
    public ObjectArrayList(Class componentType, int size) {
        this.componentType = componentType;
        elements = (Object[])Array.newInstance(componentType, size);
    }

    /**
     * Copies the elements of an existing list.
     *
     * @param other
     */
    private ObjectArrayList(ObjectArrayList other) {
        // The copy keeps the source's capacity and component type. The element references are
        // shared, not cloned.
        this(other.componentType, other.elements.length);

        System.arraycopy(other.elements, 0, elements, 0, other.count);
        count = other.count;
    }

    /**
     * Note this instance will be linked by subsequent modifying operations.
     *
     * @param elements
     */
    @SafeVarargs
    public ObjectArrayList(Object...elements) {
        // The given array becomes the backing store until growth replaces it, so writes show
        // through on both sides. A String[] yields a String component type.
        this.componentType = elements.getClass().getComponentType();
        this.elements = elements;

        count = elements.length;
    }

    /**
     * index must be within 0..count. Otherwise arraycopy throws IndexOutOfBoundsException.
     */
    public void add(int index, Object element) {
        ensureCapacity(count + 1);
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = element;
        count++;
    }

    public boolean add(Object e) {
        ensureCapacity(count + 1);
        elements[count++] = e;
        return true;
    }

    /**
     * @inheritDoc
     */
    public boolean addAll(Collection c) {
        // Capacity is reserved once from c.size(), so the loop never grows the array partway
        // through.
        int numNew = c.size();

        ensureCapacity(count + numNew);

        for (Object obj : c)
            elements[count++] = obj;

        return numNew != 0;
    }

    /**
     * @inheritDoc
     */
    public boolean addAll(int index, Collection c) {
        int numNew = c.size();
        ensureCapacity(count + numNew);

        // The tail moves right by numNew first, opening the gap the loop then fills.
        int numMoved = count - index;
        if (numMoved > 0)
            System.arraycopy(elements, index, elements, index + numNew, numMoved);

        for (Object obj : c)
            elements[index++] = obj;

        count += numNew;
        return numNew != 0;
    }

    /**
     * @param c the elements container which elements should be removed {@code negation == false} or compared to
     * @param negation          specified negation condition to keep an element
     * @return {@code true} if collection has actually been changed
     */
    private boolean filterElements(Collection c, boolean negation) {
        // Compacts in place: i reads, j writes. An element is kept when c.contains equals
        // negation.
        final Object[] arr = elements;
        int i = 0, j = 0;
        boolean modified = false;

        try {
            for (; i < count; i++){
                if (c.contains(arr[i]) == negation)
                    arr[j++] = arr[i];
            }
        } finally {
            // keep the list consistent even if c.contains() throws

            if (i != count) {
                // If c.contains throws at position i, the unexamined tail is copied down intact,
                // so no element is lost.
                System.arraycopy(arr, i, arr, j, count - i);
                j += count - i;
            }

            if (j != count) {
                // clear to let GC do its work

                for (int k = j; k < count; k++)
                    arr[k] = null;


                count = j;
                modified = true;
            }
        }

        return modified;
    }

    /**
     * Removes all of the elements from this list. The list will
     * be empty after this call returns.
     */
    public void clear() {
        // clear to let GC do its work
        for (int i = 0; i < count; i++)
            elements[i] = null;

        count = 0;
    }

    /**
     * @return a shallow copy of the list
     */
    public ObjectArrayList duplicate() {
        return new ObjectArrayList(this);
    }

    public boolean contains(Object e) {
        return indexOf(e) >= 0;
    }

    public boolean containsAll(Collection c) {
        for (Object o : c)
            if (!contains(o))
                return false;

        return true;
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            // Grows to 1.5 times plus one: capacity 10 becomes 16, and 0 becomes 1.
            int newCapacity = (oldCapacity * 3) / 2 + 1;

            if (newCapacity < minCapacity)
                newCapacity = minCapacity;

            Object[] newElements = (Object[])Array.newInstance(componentType, newCapacity);
            System.arraycopy(elements, 0, newElements, 0, oldCapacity);
            elements = newElements;
        }
    }

    public boolean equals(Object o) {
        // Only CopyableList instances can compare equal to this list.
        if (!(o instanceof CopyableList))
            return false;

        if (o == this)
            return true;

        CopyableList other = (CopyableList)o;

        if (count != other.size())
            return false;

        for (int i = 0; i < count; i++) {
            Object o1 = get(i);
            Object o2 = other.get(i);
            if (!(o1 == null ? o2 == null : o1.equals(o2)))
                return false;
        }

        return true;
    }

    /**
     * Uses the same formula as List.hashCode.
     */
    public int hashCode() {
        int hash = 1;

        for (int i = 0; i < count; i++) {
            Object e = elements[i];
            hash = 31 * hash + (e == null ? 0 : e.hashCode());
        }

        return hash;
    }

    /**
     * The index is checked only against the array length, not against count.
     */
    public Object get(int index) {
        return elements[index];
    }

    public int indexOf(Object o) {
        return indexOfRange(o, 0, count);
    }

    final int indexOfRange(Object o, int start, int end) {
        if (o == null) {
            for (int i = start; i < end; i++)
                if (elements[i] == null)
                    return i;
        } else {
            for (int i = start; i < end; i++)
                if (o.equals(elements[i]))
                    return i;
        }

        return -1;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public Iterator iterator() {
        return new TypedArrayIterator(this);
    }

    public int lastIndexOf(Object o) {
        return lastIndexOfRange(o, 0, count);
    }

    final int lastIndexOfRange(Object o, int start, int end) {
        if (o == null) {
            for (int i = end - 1; i >= start; i--)
                if (elements[i] == null)
                    return i;
        } else {
            for (int i = end - 1; i >= start; i--)
                if (o.equals(elements[i]))
                    return i;
        }

        return -1;
    }

    /**
     * List iterators are unsupported; iterator() is the only supported traversal.
     */
    @Override
    public ListIterator listIterator() {
        throw new UnsupportedOperationException();
    }

    public ListIterator listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    public Object remove(int index) {
        Object oldValue = elements[index];

        int numMoved = count - index - 1;
        if (numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved);

        elements[--count] = null; // clear to let GC do its work

        return oldValue;
    }

    /**
     * Removes from this list all of the elements whose index is between
     * {@code fromIndex}, inclusive, and {@code toIndex}, exclusive.
     * Shifts any succeeding elements to the left (reduces their index).
     * This call shortens the list by {@code (toIndex - fromIndex)} elements.
     * (If {@code toIndex==fromIndex}, this operation has no effect.)
     */

    public void removeRange(int fromIndex, int toIndex) {
        // Example: with count 5, removeRange(1, 3) moves 2 elements down and nulls the 2 freed
        // tail slots.
        int numMoved = count - toIndex;

        System.arraycopy(elements, toIndex, elements, fromIndex, numMoved);

        // clear to let GC do its work
        int newCount = count - (toIndex - fromIndex);

        while (count != newCount)
            elements[--count] = null;
    }

    public boolean remove(Object obj) {
        if (obj == null) {
            for (int index = 0; index < count; index++)
                if (elements[index] == null) {
                    remove(index);
                    return true;
                }
        } else {
            for (int index = 0; index < count; index++)
                if (obj.equals(elements[index])) {
                    remove(index);
                    return true;
                }
        }

        return false;
    }

    public boolean removeAll(Collection c) {
        return filterElements(c, false);
    }

    public boolean retainAll(Collection c) {
        return filterElements(c, true);
    }

    /**
     * {@inheritDoc}
     *
     */
    public Object set(int index, Object element) {
        // Writing past count grows the array and extends count to index + 1, leaving null gaps.
        // With count 2, set(5, x) gives size 6 with indexes 2..4 null.
        ensureCapacity(index + 1);
        Object oldValue = elements[index];
        elements[index] = element;
        count = Math.max(count, index + 1);
        return oldValue;
    }

    public int size() {
        return count;
    }

    public CopyableList subListView(int fromIndex, int toIndex) {
        return new SubList(this, this, 0, fromIndex, toIndex);
    }

    /**
     * When the array is exactly full, the backing array itself is returned, so writes to it change
     * the list.
     */
    public Object[] toArray() {
        if (count < elements.length )
            return Arrays.copyOf(elements, count);

        return elements;
    }

    /**
     * The result takes the runtime type of a. When a is longer than the list, the slot after the
     * last element is set to null.
     */
    public Object[] toArray(Object[] a) {
        if (a.length < count)
            // Make a new array of a's runtime type, but my contents:
            return Arrays.copyOf(elements, count, a.getClass());

        System.arraycopy(elements, 0, a, 0, count);

        if (a.length > count)
            a[count] = null;

        return a;
    }


    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');

        if (count > 0) {
            sb.append(elements[0]); // to avoid trailing or leading commas

            for (int i = 1; i < count; i++)
                sb.append(", ").append(elements[i]);
        }

        sb.append(']');
        return sb.toString();
    }

    /**
     * Returns a shallow copy through the copy constructor, not Object.clone.
     */
    @Override
    public Object clone() {
        return duplicate();
    }

    public CopyableList copy() {
        return duplicate();
    }

    public List subList(int fromIndex, int toIndex) {
        return subListView(fromIndex, toIndex);
    }
}
