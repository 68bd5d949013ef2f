/*
 * An immutable cons cell that threads matches into a singly linked list for MatchTable and
 * MatchIterator.
 */
package app.flow;

final class MatchNode {
	final Match match;
	final MatchNode next;

	MatchNode(final Match match, final MatchNode next) {
		this.match = match;
		this.next = next;
	}
}
