/*
 * Pairs a value index with its operand and an empty visited set sized for the graph.
 */
package app.flow;

/**
 * Used for data flow analyses.
 */
class WorkItem {

    final int index;
    final Operand node;
    final bits.IntSet visited;

    WorkItem(int index, Operand node, int size) {
        this.index = index;
        this.visited = new bits.IntSet(size);
        this.node = node;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return node.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sbuf = new StringBuilder();
        // Prints, for index 3, "[3] => " followed by the operand's text.
        sbuf.append('[').append(index).append("] => ");
        sbuf.append(node.toString());
        return sbuf.toString();
    }
}
