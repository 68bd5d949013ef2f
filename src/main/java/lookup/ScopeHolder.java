package lookup;

/**
 * Maintains state of current scope.
 */
class ScopeHolder {
	/** top of the scope stack */
	private SymbolScope top;

	/**
	 * Returns the top of the scope
	 */
	public SymbolScope current() {
		return top;
	}

	/**
	 * Removes top of stack and returns it
	 */
	public SymbolScope pop() {
		final SymbolScope scope = top;
		assert scope != null;
		// Detaching the popped scope stops it from still reaching the enclosing scopes.
		top = scope.getParent();
		scope.setParent(null);
		return scope;
	}

	/**
	 * Pushes scope, linking it to the previous top.
	 */
	public void push(final SymbolScope scope) {
		// A new scope links to the old top, so lookups can fall through to it.
		scope.setParent(top);
		top = scope;
	}
}
