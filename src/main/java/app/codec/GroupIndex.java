/*
 * Holds a group's index, which EncodingTables.register assigns in first-seen order.
 */
package app.codec;

public class GroupIndex {

	final EncodingTables owner;
	final int index;

	GroupIndex(EncodingTables owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	int indexValue() {
		return index;
	}

}
