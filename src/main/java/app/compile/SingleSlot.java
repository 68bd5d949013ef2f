/*
 * Base instruction that writes exactly one slot, its destination. The destination is held in a
 * one-element array, so getWrittenSlots hands out that array itself rather than a copy. Copy and
 * clone go through copySingleSlot, which the pair and dual subclasses override to keep their own
 * type.
 */
package app.compile;

import bits.IntSet;
import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Instruction that writes a single slot.
 *
 */
public class SingleSlot extends AbstractInstruction {
	/**
	 * Index of the destination slot
	 */
	private final int[] value = new int[1];

	/**
	 * Creates the instruction with destination slot 0.
	 */
	public SingleSlot(OpCode spec, OperandList operands) {
		// The destination starts at 0 until setDestination is called.
		super(spec, operands);
	}
	/**
	 * Initial value constructor
	 */
	public SingleSlot(OpCode spec, OperandList operands, int value) {
		super(spec, operands);
		this.value[0] = value;
	}

	/**
	 * Deep copy
	 */
	public SingleSlot copySingleSlot() {
		// Carries over the destination and info, and the result is always a plain SingleSlot.
		SingleSlot other = new SingleSlot(spec, operands, getDestination());
		other.setInfo(getInfo());
		return other;
	}

	@Override
	public int getWrittenSlot(int n) {
		assert(n == 0);
		return value[0];
	}

	@Override
	public int getWrittenSlotCount() {
		return 1;
	}

	@Override
	public int[] getWrittenSlots() {
		return value;
	}

	@Override
	public void addWrittenSlots(IntSet out) {
		out.add(value[0]);
	}

	@Override
	public int getDestination() {
		return value[0];
	}

	@Override
	public void setDestination(int index) {
		value[0] = index;
	}

	@Override
	public String toString() {
		return "[" + getDestination() + "] = " + spec.getMnemonic();
	}

	@Override
	public AbstractInstruction duplicate() {
		return copySingleSlot();
	}
	@Override
	public Object clone() {
		return copySingleSlot();
	}


}
