package alloc;

import bits.IntSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Records, per row, the range of columns in which the row was seen, and passes each record on to the parent.
 */
class Region {

    final int minRow, minCol;
    final int rowCount, colCount;

    /**
     * Maps each recorded row to its column range.
     */
    final Map entries = new HashMap();

    final IntSet visited;

    final DependentSlot parent;
    final int depth;

    Region(int minRow, int minCol, int rowCount, int colCount, int rowMax) {
        this(minRow, minCol, rowCount, colCount, rowMax, null, -1);
    }

    Region(int minRow, int minCol, int rowCount, int colCount, int rowMax, DependentSlot parent, int depth) {
        this.minRow = minRow; this.minCol = minCol;
        this.rowCount = rowCount; this.colCount = colCount;
        this.visited = new IntSet(rowMax);
        this.parent = parent;
        this.depth = depth;
        if (this.parent != null) {
            this.parent.dependents.add(this);
        }
    }

    final void record(int row, int column) {
        if (visited.contains(row)) {
            return;
        }
        visited.add(row);
        entries.put(row, new IntRange(column));
        if (parent != null) {
            parent.record(row, column);
        }
    }

    final void update(int row, int column) {
        assert visited.contains(row);
        IntRange range = (IntRange)entries.get(row);
        assert range != null;
        range.extend(column);
        if (parent != null) {
            parent.update(row, column);
        }
    }

    // true if some range ends at peek and no other range covers it
    final boolean isBlocked(int peek) {
        boolean found = false;
        Iterator it = entries.values().iterator();
        while (it.hasNext()) {
            IntRange r = (IntRange)it.next();
            if (r.max == peek) {
                found = true;
            }
            else if (r.contains(peek)) {
                return false;
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
