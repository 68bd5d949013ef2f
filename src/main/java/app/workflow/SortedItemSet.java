package app.workflow;

import app.parse.Span;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * A set of spans kept sorted in a list. Sub-sets are views over
 * ranges of that list.
 */
public class SortedItemSet extends AbstractSet implements SortedSet {

    /**
     * Kept sorted by the spans' natural order, with no duplicates. Views share this list through
     * subList, so edits through a view show here. Structural changes made here invalidate existing
     * views.
     */
    private final List items;

    public SortedItemSet() {
        this.items = new ArrayList();
    }

    private SortedItemSet(List slice) {
        items = slice;
    }


    /**
     * Inserts a span in order, unless it is already present.
     * Returns true if the new item was added, false otherwise.
     */
    public boolean addItem(Span span) {
        // binarySearch returns -(insertion point) - 1 when the span is absent: -3 means insert at
        // 2.
        int pos = Collections.binarySearch(items, span);

        // insert only if the element is not present yet
        if (pos < 0) {
            items.add(-(pos + 1), span);
            return true;
        }
        return false;
    }

    /**
     * Null means natural ordering, which binarySearch also uses.
     */
    @Override
    public Comparator comparator() {
        return null;
    }


    /**
     * Returns the item with the smallest time in this set
     */
    public Span getFirstItem() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return (Span) items.get(0);
    }


    /**
     * The searched span is excluded. For [a, c], searching b gives -2, so pos is 1 and the view is
     * [a].
     */
    public SortedItemSet itemsBefore(Span times) {
        int pos = Collections.binarySearch(items, times);
        // not found: use the insertion point
        if (pos < 0) {
            pos = -(pos + 1);
        }
        // return everything from the beginning to the searched item, excluding it
        return new SortedItemSet(items.subList(0, pos));
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }


    public Span getLastItem() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return (Span) items.get(items.size() - 1);
    }

    @Override
    public boolean remove(Object o) {
        // With assertions off, a non-Span throws ClassCastException.
        assert o instanceof Span;
        Span span = (Span) o;
        int pos = Collections.binarySearch(items, span);
        // only if the item is found, do anything about it
        if (pos >= 0) {
            items.remove(pos);
            return true;
        }
        return false;
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * start is included.
     */
    public SortedItemSet itemsBetween(Span start, Span end) {
        int spos = Collections.binarySearch(items, start);
        // not found: use the insertion point
        if (spos < 0) {
            spos = -(spos + 1);
        }

        // position right after the end item
        int epos = Collections.binarySearch(items, end) + 1;
        // A found end at i gives i + 1, so end is included. An absent end gives its insertion
        // point: for [a, c, e] and d, -3 + 1 = -2, then 2, so the view is [a, c].
        if (epos < 0) {
            epos = -(epos);
        }

        // return a sub-range (both ends inclusive)
        return new SortedItemSet(items.subList(spos, epos));
    }


    public SortedItemSet itemsFrom(Span time) {
        int pos = Collections.binarySearch(items, time);
        // not found: use the insertion point
        if (pos < 0) {
            pos = -(pos + 1);
        }
        // return everything from the chosen element and on
        return new SortedItemSet(items.subList(pos, items.size()));
    }

    @Override
    public boolean add(Object o) {
        return addItem((Span) o);
    }

    @Override
    public Object last() {
        return getLastItem();
    }

    @Override
    public Object first() {
        return getFirstItem();
    }

    @Override
    public SortedSet tailSet(Object o) {
        return itemsFrom((Span) o);
    }

    @Override
    public SortedSet headSet(Object o) {
        return itemsBefore((Span) o);
    }

    /**
     * From o inclusive to o1 exclusive.
     */
    @Override
    public SortedSet subSet(Object o, Object o1) {
        return itemsFrom((Span) o).itemsBefore((Span) o1);
    }
}
