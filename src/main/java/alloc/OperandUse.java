/*
 * Operand roles as bit masks; overlaps tests for a shared bit, so STRING and BYTE_ARRAY overlap
 * only LEFT.
 */
package alloc;

enum OperandUse {
	BOTH(3),
	LEFT(1),
	RIGHT(2),
	STRING(5),
	RESULT(8),
	BYTE_ARRAY(17);
	
	private final int mask;

	private OperandUse(int mask) {
		this.mask = mask;
	}
	
	boolean overlaps(OperandUse other) {
		return (mask & other.mask) != 0;
	}
		
}
