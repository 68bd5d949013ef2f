/*
 * Models an instruction that reads two operand slots and writes one destination inherited from
 * SingleSlot. When the output mode is indirect, the destination is also read. In that case the
 * read view is a separate three-entry array with the destination in entry 2, kept current by
 * setDestination. Otherwise the read view is the operand array itself. setReadSlot updates both
 * arrays so operands and read slots stay in step.
 */
package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Instruction which writes to a slot and reads from two operand slots.
 *
 */
public class PairSlot extends SingleSlot {
	/**
	 * Operand slots
	 */
	private final int[] pair;
	/**
	 * Slots read by this instruction; includes the destination when it is indirect
	 */
	private final int[] extended;

	/**
	 * Initial value constructor
	 */
	public PairSlot(OpCode spec, OperandList operands, int x1, int x2) {
		super(spec, operands);
		pair = new int[2];
		pair[0] = x1;
		pair[1] = x2;
		if (this.operands.getOutputMode(0) == AddressMode.INDIRECT) {
			// an indirect destination is read as well, so it takes an extra read slot
			extended = new int[3];
			extended[0] = x1;
			extended[1] = x2;
			// Stays 0 until setDestination runs, matching the default destination of 0.
			extended[2] = 0;
		} else {
			// Sharing the array makes the read slots and the operands one and the same when the
			// destination is direct.
			extended = pair;
		}
	}

	/**
	 * Shallow-copy constructor
	 */
	private PairSlot(OpCode spec, OperandList operands, int[] slots, int[] extraSlots) {
		super(spec, operands);
		this.pair = slots;
		this.extended = extraSlots;
	}

	/**
	 * Deep copy
	 */
	public PairSlot copy() {
		PairSlot other = new PairSlot(spec, operands, this.pair.clone(),
				this.extended.clone());
		// Re-applying the destination sets the inherited slot and, for an indirect output, entry 2
		// of the cloned read array.
		other.setDestination(getDestination());
		return other;
	}

	/**
	 * Returns operand slot n
	 */
	@Override
	public int getOperand(int n) {
		return pair[n];
	}

	public int first() {
		return getOperand(0);
	}

	public int second() {
		return getOperand(1);
	}

	@Override
	public int getOperandCount() {
		return 2;
	}

	@Override
	public int[] getOperands() {
		return pair;
	}

	@Override
	public int getReadSlot(int i) {
		return extended[i];
	}

	@Override
	public int getReadSlotCount() {
		return extended.length;
	}

	@Override
	public int[] getReadSlots() {
		return extended;
	}

	@Override
	public void setDestination(int where) {
		super.setDestination(where);
		if (operands.getOutputMode(0) == AddressMode.INDIRECT)
			extended[2] = where;
	}

	@Override
	public void setReadSlot(int index, int newValue) {
		// Only the two operands can be replaced here. The destination entry of an indirect read
		// set changes only through setDestination.
		assert(index >= 0 && index < 2);
		assert(extended[index] != newValue);

		extended[index] = newValue;
		pair[index] = newValue;
	}

	@Override
	public String toString() {
		// Renders, for example, "[5] = [[3]] <spec> [4]" for a direct destination, an indirect
		// first input and a direct second input. Each indirect slot gets an extra pair of
		// brackets.
		StringBuilder result = new StringBuilder(48);

		result.append("[");
		if (operands.getOutputMode(0).isIndirect())
			result.append("[");
		result.append(getDestination());
		if (operands.getOutputMode(0).isIndirect())
			result.append("]");
		result.append("] = [");
		if (operands.getInputMode(0).isIndirect())
			result.append("[");
		result.append(first());
		if (operands.getInputMode(0).isIndirect())
			result.append("]");
		result.append("] ");
		result.append(spec);
		result.append(" [");
		if (operands.getInputMode(1).isIndirect())
			result.append("[");
		result.append(second());
		if (operands.getInputMode(1).isIndirect())
			result.append("]");
		result.append("]");

		return result.toString();
	}

	@Override
	public SingleSlot copySingleSlot() {
		return copy();
	}
	
	@Override
	public AbstractInstruction duplicate() {
		return copy();
	}
	
	@Override
	public Object clone() {
		return copy();
	}
}
