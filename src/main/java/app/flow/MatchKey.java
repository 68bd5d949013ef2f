/*
 * Groups matches so that Reassociator.rewrite can share values: two keys are equal when they come
 * from the same root match, compared by identity, and have equal lhs and rhs bounds.
 */
package app.flow;

import expr.Expression;

class MatchKey {

	Expression lhs = null;
	Expression rhs = null;
	final Match match;

	MatchKey(final Match match) {
		this.match = match.root();
	}

	/**
	 * lhs and rhs must be set, as computeKey does, before a key is compared or hashed. The cast
	 * requires o to be a MatchKey.
	 */
	public boolean equals(final Object o) {
		final MatchKey k = (MatchKey) o;
		return match == k.match && lhs.equals(k.lhs) && rhs.equals(k.rhs);
	}

	public int hashCode() {
		return 31 * (match.hashCode() + 31 * lhs.hashCode()) + rhs.hashCode();
	}
}
