package collections;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the occupied slots of an {@link OpenHashSet}.
 */
class SetIterator implements Iterator {

    final OpenHashSet owner;

    private final Object[] snapshot;

    /** Empty slot the scan starts after; no probe chain crosses it, so a back-shift never moves a visited element ahead of the cursor. */
    private final int origin;

    private int cursor;

    private int lastIndex;

    SetIterator(OpenHashSet owner) {
        this.owner = owner;
        this.snapshot = owner.table;
        int start = 0;
        while (owner.table[start] != null)
            start++;
        this.origin = start;
        this.cursor = start;
        this.lastIndex = -1;
    }

    private void advanceToNext() {
        for (; cursor < origin + owner.table.length; cursor++) {
            if (owner.table[cursor & (owner.table.length - 1)] != null)
                return;
        }
    }

    public boolean hasNext() {
        if (snapshot != owner.table)
            throw new ConcurrentModificationException();

        advanceToNext();
        return cursor < origin + owner.table.length;
    }

    public Object next() {
        if (!hasNext())
            throw new NoSuchElementException();

        lastIndex = cursor;
        return OpenHashSet.unmaskNull(owner.table[cursor++ & (owner.table.length - 1)]);
    }

    @Override
    public void remove() {
        if (lastIndex < 0)
            throw new IllegalStateException();

        if (snapshot != owner.table)
            throw new ConcurrentModificationException();

        owner.removeAt(lastIndex & (owner.table.length - 1));

        if (owner.table[lastIndex & (owner.table.length - 1)] != null) {
            /*
             * Removal caused shift of an element. Make sure it's returned next
             * time, which means we should move position back one.
             */
            cursor = lastIndex;
        }

        lastIndex = -1;
    }
}
