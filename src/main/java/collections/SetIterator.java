/*
 * Walks an OpenHashSet's table slot by slot, skipping empty slots and turning the stored null
 * marker back into null. It remembers the table array seen at construction. A resize or clear
 * replaces that array, and hasNext and remove then throw ConcurrentModificationException. Removal
 * is delegated to the owner's removeAt, which may back-shift a later element into the freed slot.
 */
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

    private int cursor;

    private int lastIndex;

    SetIterator(OpenHashSet owner) {
        this.owner = owner;
        this.snapshot = owner.table;
        this.cursor = 0;
        this.lastIndex = -1;
    }

    private void advanceToNext() {
        // Leaves cursor on the first occupied slot at or after it, or on table.length when none
        // remain, which hasNext reads as the end.
        for (; cursor < owner.table.length; cursor++) {
            if (owner.table[cursor] != null)
                return;
        }
    }

    public boolean hasNext() {
        if (snapshot != owner.table)
            throw new ConcurrentModificationException();

        advanceToNext();
        return cursor < owner.table.length;
    }

    public Object next() {
        if (!hasNext())
            throw new NoSuchElementException();

        lastIndex = cursor;
        return OpenHashSet.unmaskNull(owner.table[cursor++]);
    }

    @Override
    public void remove() {
        // lastIndex is -1 before the first next and after each remove, so calling remove twice in
        // a row throws IllegalStateException.
        if (lastIndex < 0)
            throw new IllegalStateException();

        if (snapshot != owner.table)
            throw new ConcurrentModificationException();

        owner.removeAt(lastIndex);

        if (owner.table[lastIndex] != null) {
            /*
             * Removal caused shift of an element. Make sure it's returned next
             * time, which means we should move position back one.
             */
            cursor = lastIndex;
        }

        lastIndex = -1;
    }
}
