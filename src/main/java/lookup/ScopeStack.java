package lookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of named blocks.
 */
class ScopeStack {
	private final List entries = new ArrayList();

	void clear() {
		entries.clear();
	}

	/**
	 * Returns true iff entry is on the stack
	 */
	boolean contains(final String name) {
		assert name != null;
		// Searches from the top down and returns on the first match, so duplicates do not matter.
		for (int i = entries.size() - 1;i >= 0;--i)
			if (name.equals(((ScopeEntry)entries.get(i)).name))
				return true;
		return false;
	}

	/**
	 * Returns true iff stack is empty
	 */
	boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Removes top of stack, which is expected to match the given kind and name
	 */
	void pop( final BlockKind kind, final String lexeme) {
		// Kind and name are checked only when assertions are enabled.
		assert !isEmpty();
		final ScopeEntry entry = (ScopeEntry)entries.remove(entries.size() - 1);
		assert entry.kind == kind;
		assert entry.name == lexeme;
	}

	void push(final BlockKind kind, final String name) {
		entries.add( new ScopeEntry(kind, name) );
	}

	/**
	 * The stack must not be empty.
	 */
	ScopeEntry peek() {
		assert !isEmpty();
		return (ScopeEntry)entries.get(entries.size() - 1);
	}
}
