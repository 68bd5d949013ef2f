/*
 * Stores matches in a two-level grid addressed by an outer index, which Reassociator uses for
 * depth, and an inner CFG node index. Every stored match is also kept on a linked list for
 * iteration, and each row is allocated only when it is first written.
 */
package app.flow;

import java.util.Iterator;

final class MatchTable implements Iterable {

	final MatchNode[][] slots;
	final int rows;
	final int cols;
	int size = 0;
	MatchNode head;

	public MatchTable(final int rows, final int cols) {
		this.rows = rows;
		this.cols = cols;
		this.slots = new MatchNode[this.rows][];
	}

	boolean hasRow(final int index) {
		return slots[index] != null;
	}

	/**
	 * Returns null when the row was never created or the cell is empty.
	 */
	Match get(final int outer, final int inner) {
		final MatchNode[] row = slots[outer];
		if (row == null)
			return null;
		final MatchNode m = row[inner];
		return m == null ? null : m.match;
	}

	public int count() {
		return size;
	}

	public Iterator iterator() {
		return new MatchIterator(head);
	}

	/**
	 * Prepends the new node to the list, so iteration yields the newest match first. size grows on
	 * every call, even when the cell already held a match.
	 */
	void put(final int outer, final int inner, final Match match) {
		if (slots[outer] == null) {
			slots[outer] = new MatchNode[cols];
		}
		head = new MatchNode(match, head);
		slots[outer][inner] = head;
		size += 1;
	}
}
