/*
 * A list that stays empty. Its add, addAll, get and set overrides throw
 * UnsupportedOperationException, and its queries answer as an empty list would. Copying and
 * sub-list views are handed to ObjectArrayList's duplicate and subListView.
 */
package collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class EmptyTypedList
extends ObjectArrayList {
    EmptyTypedList(Class clazz, int size) {
        super(clazz, size);
    }

    @Override
    public void add(int i, Object obj) {
        // With assertions enabled, the assert fails first with AssertionError; otherwise the
        // exception below is thrown.
        assert (false);
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object obj) {
        assert (false);
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        assert (false);
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int i, Collection collection) {
        assert (false);
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object obj) {
        return false;
    }

    @Override
    public boolean containsAll(Collection collection) {
        // An empty list holds every element of an empty collection and none of any other, so only
        // an empty argument gives true.
        return collection.isEmpty();
    }

    @Override
    public Object get(int i) {
        assert (false);
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public Object set(int i, Object obj) {
        assert (false);
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        return new Object[0];
    }

    @Override
    public Object[] toArray(Object[] array) {
        // As Collection.toArray specifies, the slot after the last element is set to null to mark
        // the end; here that slot is index 0. A zero-length array is returned untouched.
        if (array.length > 0) {
            array[0] = null;
        }
        return array;
    }

    @Override
    public CopyableList copy() {
        return super.duplicate();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return super.subListView(fromIndex, toIndex);
    }

    @Override
    public Object clone() {
        return super.duplicate();
    }
}
