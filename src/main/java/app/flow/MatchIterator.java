/*
 * Walks a MatchNode list from the given node onwards, one link per call. next and nextMatch return
 * the same element, and hasNext turns false at the null link that ends the list.
 */
package app.flow;

import java.util.Iterator;

class MatchIterator implements Iterator {
	MatchNode node;

	MatchIterator(final MatchNode node) {
		this.node = node;
	}

	public boolean hasNext() {
		return node != null;
	}

	public Match nextMatch() {
		final Match m = node.match;
		node = node.next;
		return m;
	}

	/**
	 * Not supported.
	 * @throws UnsupportedOperationException
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public Object next() {
		return nextMatch();
	}
}
