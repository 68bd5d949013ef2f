package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Instruction that writes one slot and reads one operand slot.
 *
 */
public class DualSlot extends SingleSlot {
	/**
	 * Operand slots
	 */
	protected final int[] slots;
	/**
	 * Slots read by this instruction; includes the destination when it is indirect
	 */
	private final int[] extraSlots;

	/**
	 * Initial value constructor.
	 */
	public DualSlot(OpCode spec, OperandList operands, int value) {
		super(spec, operands);
		// Only slots[0] is an operand; slots[1] stays 0 and getOperandCount reports 1.
		slots = new int[2];
		slots[0] = value;
		slots[1] = 0;
		// extraSlots is [operand] or, with an indirect destination, [operand, destination];
		// setDestination keeps index 1 current.
		if (this.operands.getOutputMode(0) == AddressMode.INDIRECT) {
			// an indirect destination is read as well, so it takes an extra read slot
			extraSlots = new int[2];
			extraSlots[0] = value;
			extraSlots[1] = 0;
		} else {
			extraSlots = new int[1];
			extraSlots[0] = value;
		}
	}

	/**
	 * Initial value constructor that also sets the destination
	 */
	public DualSlot(OpCode spec, OperandList operands, int value, int x1) {
		this(spec, operands, value);
		// Goes through setDestination so that an indirect destination is also stored in
		// extraSlots.
		setDestination(x1);
	}

	/**
	 * Shallow-copy constructor
	 */
	private DualSlot(OpCode spec, OperandList operands, int[] slots, int[] extraSlots) {
		super(spec, operands);
		this.slots = slots;
		this.extraSlots = extraSlots;
	}

	/**
	 * Deep copy
	 */
	public DualSlot copy() {
		DualSlot other = new DualSlot(spec, operands, this.slots.clone(),
				this.extraSlots.clone());
		// The arrays are cloned, so the copy is independent; setting the destination again keeps
		// an indirect read slot in step.
		other.setDestination(getDestination());
		return other;
	}

	/**
	 * Escape hatch to get the value out
	 */
	public int firstValue() {
		return slots[0];
	}

	@Override
	public int getOperandCount() {
		return 1;
	}

	@Override
	public int[] getOperands() {
		// Returns the live array, not a copy.
		return slots;
	}

	@Override
	public int getReadSlot(int i) {
		return extraSlots[i];
	}

	@Override
	public int getReadSlotCount() {
		return extraSlots.length;
	}

	@Override
	public int[] getReadSlots() {
		return extraSlots;
	}

	@Override
	public void setDestination(int where) {
		super.setDestination(where);
		if (operands.getOutputMode(0) == AddressMode.INDIRECT)
			extraSlots[1] = where;
	}

	@Override
	public void setReadSlot(int index, int newValue) {
		// Only the operand (index 0) can be replaced, never the indirect destination entry; both
		// arrays are written to keep them equal, and the new value must differ.
		assert(index == 0);
		assert(extraSlots[index] != newValue);

		extraSlots[index] = newValue;
		slots[index] = newValue;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(32);

		result.append("[");
		if (operands.getOutputMode(0).isIndirect())
			result.append("[");
		result.append(getDestination());
		if (operands.getOutputMode(0).isIndirect())
			result.append("]");
		result.append("] = ");
		result.append(spec);
		result.append(" [");
		if (operands.getInputMode(0).isIndirect())
			result.append("[");
		result.append(firstValue());
		if (operands.getInputMode(0).isIndirect())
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
