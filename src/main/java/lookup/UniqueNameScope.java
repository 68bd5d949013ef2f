/*
 * Symbol scope whose findType accepts each name once: the first use is recorded and returned as a
 * new ColumnRef, and any later use of the same name throws ReferenceException.
 */
package lookup;

import app.workflow.ReferenceException;

import collections.OpenHashSet;

import expr.ColumnRef;

import java.util.Set;

/**
 * Used to ensure that names are unique.
 */
class UniqueNameScope extends SymbolScope {
	private final Set names = new OpenHashSet();

	@Override
	public ColumnRef findType(final String name) throws ReferenceException {
		if(names.contains(name) )
			throw new ReferenceException(name);

		names.add(name);
		return new ColumnRef(name);
	}
}
