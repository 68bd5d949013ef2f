/*
 * Forms a tree of bit sets of covered node indexes, one scope per nested control node, for
 * ScopeStack. Lookups fall back to ancestors, and releases climb from a scope up to the root.
 */
package app.flow;

import bits.IntSet;
import collections.ObjectArrayList;

import java.util.Iterator;
import java.util.List;

class Scope {
	final Scope parent;
	final GraphNode region;
	final IntSet bits;
	private List children;

	Scope(final Scope parent, final GraphNode region, final FlowContext context) {
		this.parent = parent;
		this.region = region;

		this.bits = new IntSet(context.cfg.nodeCount());

		if (this.parent != null) {
			if (this.parent.children == null)
				this.parent.children = new ObjectArrayList(Scope.class, 2);
			this.parent.children.add(this);
		}
	}

	void mark(final FlowNode pair) {
		bits.add(pair.index);
	}

	boolean covers(final int index) {
		if (bits.contains(index)) {
			return true;
		}
		if (parent != null) {
			return parent.covers(index);
		}
		return false;
	}

	/**
	 * True only when no bit is set in this scope or in any scope below it.
	 */
	boolean isDone() {
		if (!bits.isEmpty())
			return false;

		if (children != null) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				final Scope cover = (Scope) it.next();
				if (!cover.isDone())
					return false;
			}
		}
		return true;
	}

	/**
	 * Clears pair here, then asks the parent to clear this scope's own region. Example: with scope
	 * A above B (region b) above C (region c), C.release(x) clears x in C, c in B and b in A.
	 */
	void release(final GraphNode pair) {
		bits.remove(pair.index);

		if (parent != null) {
			assert region != null;
			parent.release(region);
		}
	}
}
