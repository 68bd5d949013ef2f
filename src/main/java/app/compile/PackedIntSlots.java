/*
 * Models an instruction with no operand list whose inputs and outputs are fixed blocks of slots
 * taken from one flat value array. The public constructor reorders that array into a 22-entry read
 * block and an 8- or 16-entry written block. copy clones both blocks, and the accessors expose the
 * blocks directly. It has no destination: getDestination gives 0 and setDestination must not be
 * called.
 */
package app.compile;

import bits.IntSet;
import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Instruction with a fixed block of read slots and eight or sixteen written slots.
 *
 */
public class PackedIntSlots extends AbstractInstruction {
	/**
	 * Slots read by this instruction
	 */
	private final int[] primary;
	/**
	 * Slots written by this instruction
	 */
	private int[] secondary;

	/**
	 * Copy constructor (shallow-copies the int arrays)
	 */
	private PackedIntSlots(OpCode spec, OperandList operands, int[] primary,
			int[] secondary) {
		super(spec, operands);
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * values needs at least 29 entries. Any longer array is read up to index 36, so it must then
	 * have at least 37.
	 */
	public PackedIntSlots(OpCode spec, int[] values) {
		super(spec, OperandList.NONE);
		primary = new int[22];
		// The first four values are stored in the order 3, 1, 0, 2, and value 4 fills both entry 4
		// and entry 5.
		primary[0] = values[3];
		primary[1] = values[1];
		primary[2] = values[0];
		primary[3] = values[2];
		primary[4] = values[4];
		primary[5] = values[4];
		for (int i = 0; i < 8; ++i) {
			// interleave the two groups of eight
			primary[6 + 2 * i] = values[5 + i];
			// Even entries from 6 take values 5..12 and odd entries from 7 take values 21..28. For
			// example, values[6] lands in primary[8] and values[22] in primary[9].
			primary[7 + 2 * i] = values[21 + i];
		}
		if (values.length > 29) {
			// In the long form, values 29..36 fill written slots 0..7 and values 13..20 fill slots
			// 8..15. In the short form only values 13..20 are written.
			secondary = new int[8 + 8];
			System.arraycopy(values, 29, secondary, 0, 8);
			System.arraycopy(values, 13, secondary, 8, 8);
		} else {
			secondary = new int[8];
			System.arraycopy(values, 13, secondary, 0, 8);
		}

	}

	/**
	 * Deep copy
	 */
	public PackedIntSlots copy() {
		PackedIntSlots other;
		// The arrays are cloned so that rewiring slots on the copy leaves this instruction
		// untouched; the private constructor alone would share them.
		other = new PackedIntSlots(spec, operands, primary.clone(), secondary.clone());
		other.setInfo(getInfo());
		return other;
	}

	@Override
	public int getWrittenSlot(int n) {
		return secondary[n];
	}

	@Override
	public int getWrittenSlotCount() {
		return secondary.length;
	}

	@Override
	public int[] getWrittenSlots() {
		return secondary;
	}

	@Override
	public void addWrittenSlots(IntSet out) {
		out.addAll(secondary);
	}

	@Override
	public int getDestination() {
		return 0;
	}

	@Override
	public int getReadSlot(int n) {
		return primary[n];
	}

	@Override
	public int getReadSlotCount() {
		return primary.length;
	}

	@Override
	public int[] getReadSlots() {
		return primary;
	}

	@Override
	public void setDestination(int where) {
		assert(false);
	}


	@Override
	public void setReadSlot(int index, int newValue) {
		assert(primary[index] != newValue);

		primary[index] = newValue;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Undoes the constructor's shuffle to print the first five values in their original order.
		// It then prints the even group, the first eight written slots, the odd group and, when
		// present, the other eight written slots.
		result.append(spec.getMnemonic()).append('(');
		result.append('[').append(primary[2]).append(']');
		result.append(", [").append(primary[1]).append(']');
		result.append(", [").append(primary[3]).append(']');
		result.append(", [").append(primary[0]).append(']');
		result.append(", [").append(primary[4]).append(']');
		result.append(", [").append(primary[6]);
		for (int i = 1; i < 8; ++i)
			result.append(", ").append(primary[6+i*2]);
		result.append(']');
		result.append(", [").append(secondary[0]);
		for (int i = 1; i < 8; ++i)
			result.append(", ").append(secondary[i]);
		result.append(']');
		result.append(", [").append(primary[7]);
		for (int i = 1; i < 8; ++i)
			result.append(", ").append(primary[7+i*2]);
		result.append(']');
		if (secondary.length > 8) {
			result.append(", [").append(secondary[8]);
			for (int i = 9; i < 16; ++i)
				result.append(", ").append(secondary[i]);
			result.append(']');
		}
		result.append(')');
		return result.toString();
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
