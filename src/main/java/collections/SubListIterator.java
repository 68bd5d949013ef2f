/*
 * A forward-only iterator over a SubList that reads by index and removes through the list. remove
 * steps the index back, so the element that shifted into place comes next.
 */
package collections;

import java.util.Iterator;

class SubListIterator
implements Iterator {
    final SubList list;
    private int index;

    SubListIterator(SubList l) {
        this.list = l;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.list.size();
    }

    @Override
    public Object next() {
        return this.list.get(this.index++);
    }

    @Override
    public void remove() {
        assert (this.index > 0);
        this.list.remove(--this.index);
    }
}
