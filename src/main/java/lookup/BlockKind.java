/*
 * Lists block kinds a scope entry can record; only DO, FOR and WHILE count as loops.
 */
package lookup;

enum BlockKind {
	BLOCK,

	DO,

	FOR,

	SWITCH,

	WHILE;

	boolean isLoop() {
		switch (this) {
		case DO:

		case FOR:

		case WHILE:
			return true;
		}

		return false;
	}
}
