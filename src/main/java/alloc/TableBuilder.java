/*
 * Collects timetable rows in insertion order, keeping the producing instruction beside each row.
 * The highest level passed to add is reported as the depth.
 */
package alloc;

import app.flow.Successors;
import memory.TemplateSource;
import model3.Timetable;

class TableBuilder implements Timetable {
    private final NodeList2 graph;
    private final TemplateSource layout;

    private final long[][] table;
    private final Successors[] ops;
    private int size;
    private int depth = 0;

    TableBuilder(NodeList2 graph, TemplateSource layout, int capacity) {
        this.graph = graph;
        this.layout = layout;
        this.table = new long[capacity][];
        this.ops = new Successors[capacity];
    }

    /**
     * Capacity is fixed at construction, so adding more rows than capacity throws
     * ArrayIndexOutOfBoundsException.
     */
    void add(long[] line, Successors instruction, int level) {
        this.table[size] = line;
        this.ops[size] = instruction;

        size++;

        depth = Math.max(depth, level);
    }


    @Override
    public long[][] getRows() {
        // Returns the whole backing array, so entries past the rows added are null.
        return table;
    }

    @Override
    public int getDepth() {
        return depth;
    }
}
