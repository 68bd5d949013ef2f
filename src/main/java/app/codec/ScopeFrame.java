/*
 * One level of the scope tree: owner is the block or repeating field, entries holds its fields and
 * nested frames, and parentFrame links to the enclosing frame while it is on a ScopeStack.
 */
package app.codec;

import java.util.ArrayList;
import java.util.List;

class ScopeFrame {
	final layout.Layout owner;
	final List entries = new ArrayList();
	ScopeFrame parentFrame;
	private static final boolean assertionsDisabled = !FieldLayout.class
			.desiredAssertionStatus();

	ScopeFrame(layout.Layout owner) {
		this.owner = owner;
	}

	/**
	 * Searches the newest entry first, descends into nested frames, skips fields without an id,
	 * and returns the first field whose id is in ids.
	 */
	ScopeEntry findEntry(int[] ids) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			ScopeEntry entry = (ScopeEntry) entries.get(i);
			if (entry.frame != null) {
				ScopeEntry found = entry.frame.findEntry(ids);
				if (found != null)
					return found;
				continue;
			}
			if (entry.instruction.getId() == null)
				continue;
			if (codec.IntStack.contains(ids, entry.instruction.getId().intValue()))
				return entry;
		}

		if (!assertionsDisabled)
			throw new AssertionError();
		return null;
	}

	void setParent(ScopeFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	@Override
	public String toString() {
		return owner.toString();
	}
}
