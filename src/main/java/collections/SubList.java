/*
 * A live window over a range of an ObjectArrayList. Reads and searches go straight to the root's
 * element array at absoluteOffset. Every change is passed to the backing list at offset, so a view
 * of a view forwards each change through its parents, and each view keeps its own count. Only this
 * view's own mutators adjust count, so count matches the range only while that range is changed
 * through this view.
 */
package collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class SubList
implements CopyableList {
    /**
     * Start of the view within backing, which is the root or a parent view.
     */
    private final int offset;
    private final CopyableList backing;
    final ObjectArrayList root;
    /**
     * Start of the view within root.elements.
     */
    private final int absoluteOffset;
    private int count;

    /**
     * viewOffset and viewCount are start and end indexes within backing, so count is their
     * difference. For example, view(2, 5) on a view whose absoluteOffset is 10 gives offset 2,
     * absoluteOffset 12 and count 3.
     */
    public SubList(ObjectArrayList r, CopyableList l, int baseOffset, int viewOffset, int viewCount) {
        this.root = r;
        this.backing = l;
        this.offset = viewOffset;
        this.absoluteOffset = baseOffset + viewOffset;
        this.count = viewCount - viewOffset;
    }

    @Override
    public void add(int i, Object obj) {
        // The index is shifted into backing's coordinates: with offset 2, add(0, x) inserts at
        // backing index 2.
        this.backing.add(this.offset + i, obj);
        ++this.count;
    }

    @Override
    public boolean add(Object obj) {
        this.add(this.count, obj);
        return true;
    }

    @Override
    public boolean addAll(Collection extra) {
        return this.addAll(this.count, extra);
    }

    @Override
    public boolean addAll(int index, Collection extra) {
        int size = extra.size();
        // An empty collection returns false without touching backing, as the Collection contract
        // asks for an unchanged list.
        if (size == 0) {
            return false;
        }
        this.backing.addAll(this.offset + index, extra);
        this.count += size;
        return true;
    }

    @Override
    public void clear() {
        this.removeRange(0, this.size());
    }

    @Override
    public CopyableList copy() {
        // Copies the whole backing list, then takes the same range of the copy as a new view.
        return this.backing.copy().subListView(this.offset, this.offset + this.count);
    }

    @Override
    public boolean contains(Object obj) {
        return this.indexOf(obj) >= 0;
    }

    @Override
    public boolean containsAll(Collection c) {
        for (Object o : c) {
            if (this.contains(o)) continue;
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CopyableList)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        CopyableList other = (CopyableList)o;
        if (this.count != other.size()) {
            return false;
        }
        for (int i = 0; i < this.count; ++i) {
            Object obj1 = this.get(i);
            Object obj2 = other.get(i);
            if (obj1 == null ? obj2 == null : obj1.equals(obj2)) continue;
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < this.count; ++i) {
            Object obj = this.get(i);
            // Uses the same 31-multiplier formula that java.util.List specifies for hashCode.
            hash = 31 * hash + (obj == null ? 0 : obj.hashCode());
        }
        return hash;
    }

    @Override
    public Object get(int i) {
        // Reads the root array directly instead of going through the chain of parent views.
        return this.root.elements[this.absoluteOffset + i];
    }

    @Override
    public int indexOf(Object obj) {
        int index = this.root.indexOfRange(obj, this.absoluteOffset, this.absoluteOffset + this.count);
        // The root searches in absolute indexes over [absoluteOffset, absoluteOffset + count), and
        // a hit is shifted back. With absoluteOffset 12, a match at 14 returns 2.
        return index >= 0 ? index - this.absoluteOffset : -1;
    }

    @Override
    public boolean isEmpty() {
        return this.count == 0;
    }

    @Override
    public Iterator iterator() {
        return new SubListIterator(this);
    }

    @Override
    public int lastIndexOf(Object obj) {
        int index = this.root.lastIndexOfRange(obj, this.absoluteOffset, this.absoluteOffset + this.count);
        return index >= 0 ? index - this.absoluteOffset : -1;
    }

    @Override
    public ListIterator listIterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(int index) {
        Object o = this.backing.remove(this.offset + index);
        --this.count;
        return o;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        this.backing.removeRange(this.offset + fromIndex, this.offset + toIndex);
        // count drops by the range length, so removing [1, 4) shrinks the view by 3.
        this.count -= toIndex - fromIndex;
    }

    @Override
    public boolean remove(Object obj) {
        int index = this.indexOf(obj);
        if (index >= 0) {
            this.remove(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection c) {
        boolean changed = false;
        Iterator iter = this.iterator();
        while (iter.hasNext()) {
            // The iterator's remove steps its index back, so the element that slides into the
            // removed slot is still visited.
            if (!c.contains(iter.next())) continue;
            iter.remove();
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection c) {
        boolean changed = false;
        Iterator iter = this.iterator();
        while (iter.hasNext()) {
            if (c.contains(iter.next())) continue;
            iter.remove();
            changed = true;
        }
        return changed;
    }

    @Override
    public Object set(int i, Object obj) {
        Object o = this.backing.set(this.offset + i, obj);
        this.count = Math.max(this.count, i + 1);
        return o;
    }

    @Override
    public int size() {
        return this.count;
    }

    public SubList view(int startIndex, int endIndex) {
        // startIndex and endIndex are relative to this view. This view becomes the new view's
        // backing, and its absoluteOffset becomes the base.
        return new SubList(this.root, this, this.absoluteOffset, startIndex, endIndex);
    }

    @Override
    public Object[] toArray() {
        return Arrays.copyOfRange(this.root.elements, this.absoluteOffset, this.absoluteOffset + this.count);
    }

    @Override
    public Object[] toArray(Object[] array) {
        if (array.length < this.count) {
            // When the array is too small, a new one of the same runtime type is made holding
            // exactly the view's elements.
            return Arrays.copyOfRange(this.root.elements, this.absoluteOffset, this.absoluteOffset + this.count, array.getClass());
        }
        System.arraycopy(this.root.elements, this.absoluteOffset, array, 0, this.count);
        // A larger array gets null just after the last copied element, as Collection.toArray
        // specifies.
        if (array.length > this.count) {
            array[this.count] = null;
        }
        return array;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public CopyableList subListView(int fromIndex, int toIndex) {
        return this.view(fromIndex, toIndex);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return this.subListView(fromIndex, toIndex);
    }
}
