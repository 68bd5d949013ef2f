/*
 * A forward-only iterator over an ObjectArrayList that reads through get and checks size on each
 * step. remove steps position back, so the following element, now shifted down, is returned next.
 */
package collections;

import java.util.Iterator;

class TypedArrayIterator
implements Iterator {
    final ObjectArrayList list;
    private int position;

    TypedArrayIterator(ObjectArrayList l) {
        this.list = l;
    }

    @Override
    public boolean hasNext() {
        return this.position < this.list.size();
    }

    @Override
    public Object next() {
        return this.list.get(this.position++);
    }

    @Override
    public void remove() {
        assert (this.position > 0);
        this.list.remove(--this.position);
    }
}
