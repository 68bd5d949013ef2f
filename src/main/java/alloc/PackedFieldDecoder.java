/*
 * Reads fixed bit ranges out of a 64-bit instruction word: twelve-bit fields at bits 36, 24 and
 * 12, a flag at bit 0, a four-bit condition at bits 1 to 4, a seven-bit register at bits 5 to 11
 * and a sign-extended 19-bit immediate at bits 5 to 23, and turns the condition and register
 * values into a compare opcode and a mnemonic.
 */
package alloc;

import opcodes.CompareOpcode;
import opcodes.InstructionLayout;
import opcodes.OpCode;

/**
 * Extracts bit fields from packed 64-bit instruction words.
 */
public class PackedFieldDecoder implements InstructionLayout {
	private static int extractBits(long value, long mask, int shift) {
		return (int) (((value & mask) >>> shift) & 0xFFFL);
	}

	public static int getHighField(long value) {
		return extractBits(value, 4095L << 36, 36);
	}

	public static int getMidField(long value) {
		return extractBits(value, 4095L << 24, 24);
	}

	public static int getLowField(long value) {
		return extractBits(value, 4095 << 12, 12);
	}

	public static boolean isFlagSet(long value) {
		return isNonZeroAt(value, 1 << 0, 0) == 1;
	}

	public static int getSignedImmediate(long value) {
		int imm = (int) (((value & (524287 << 5)) >>> 5) & 524287L);
		// sign-extend the 19-bit field
		if ((imm & 0x40000L) != 0L) {
			// Filling bits 19 and up makes the result negative; for example a field of 0x40001
			// becomes 0x40001 - 0x80000 = -262143.
			imm = (int)(imm | (524287L << 19));
		}
		return imm;
	}

	public static CompareOpcode getCondition(long value) {
		return CompareOpcode.fromCode(getSmallField(value));
	}

	public static int getSmallField(long value) {
		return (int) ((value & (15 << 1)) >>> 1);
	}

	public static int isNonZeroAt(long value, long mask, int shift) {
		return ((value & mask) >>> shift) == 0L ? 0 : 1;
	}

	public static int getRegister(long value) {
		return (int) ((value & (127 << 5)) >>> 5);
	}

	public static String getName(long value) {
		int register = getRegister(value);
		try {
			// An unrecognised code gives an empty name instead of an exception.
			return OpCode.fromCode(register).getMnemonic();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
