/*
 * Immutable pair of block kind and name kept on ScopeStack.
 */
package lookup;

class ScopeEntry {
	final String name;

	final BlockKind kind;

	ScopeEntry( final BlockKind kind, final String name) {
		this.kind = kind;
		this.name = name;
	}
}
