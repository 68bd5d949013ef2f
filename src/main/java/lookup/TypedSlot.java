package lookup;

import app.parse.OffsetPosition;

/**
 * Simple struct class that associates a descriptor with an offset and an index.
 */
class TypedSlot extends OffsetPosition {
	public final NameBinding descriptor;

	public final int index;

	TypedSlot( final int offset,  final NameBinding descriptor, final int index) {
		// The offset is held by the superclass.
		super(offset);
		this.descriptor = descriptor;
		this.index = index;
	}
}
