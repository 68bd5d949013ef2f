package app.compile;

/**
 * Address mode (indirect or not)
 *
 */
public enum AddressMode {
	DIRECT,
	/**
	 * An indirect operand prints in double brackets, and an indirect destination also counts as a
	 * read slot.
	 */
	INDIRECT,
	;

	public boolean isDirect() {
		return this == DIRECT;
	}

	public boolean isIndirect() {
		return this == INDIRECT;
	}
}
