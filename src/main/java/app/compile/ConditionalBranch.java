/*
 * Builds branch instructions that compare two operand slots and jump to a destination, picking the
 * branch opcode from a comparison kind at construction. The instruction writes no slots. Equality
 * and hashing use the opcode, both operands and the target. negate, inverted and invertedClone all
 * return a new branch with the opposite comparison and the operands swapped, keeping the same
 * destination.
 */
package app.compile;

import bits.IntSet;
import opcodes.CompareOpcode;
import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Represents the conditional branch opcodes, which compare two slots and jump to a destination if the comparison is true.
 *
 */
public class ConditionalBranch extends PairSlot {

	/**
	 * Maps each of the eight comparison kinds to its branch opcode; any other kind trips the
	 * assertion, and with assertions off the null opcode reaches the constructor.
	 */
	private static OpCode branchOpcode(CompareOpcode compareKind) {
		OpCode branch = null;
		switch (compareKind) {
			case EQ_DBL:
				branch = OpCode.BR_EQ_DBL;
				break;
			case EQ_INT64:
				branch = OpCode.BR_EQ_INT64;
				break;
			case LTE_DBL:
				branch = OpCode.BR_LTE_DBL;
				break;
			case LTE_INT64:
				branch = OpCode.BR_LTE_INT64;
				break;
			case LT_DBL:
				branch = OpCode.BR_LT_DBL;
				break;
			case LT_INT64:
				branch = OpCode.BR_LT_INT64;
				break;
			case NEQ_DBL:
				branch = OpCode.BR_NEQ_DBL;
				break;
			case NEQ_INT64:
				branch = OpCode.BR_NEQ_INT64;
				break;
			default:
				assert(false);
		}
		return branch;
	}

	public ConditionalBranch(CompareOpcode compareKind,
			OperandList operands, int leftSlot, int rightSlot) {
		this(branchOpcode(compareKind), operands, leftSlot, rightSlot);
	}

	private ConditionalBranch(OpCode spec, OperandList operands, int leftSlot, int rightSlot) {
		super(spec,operands, leftSlot, rightSlot);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConditionalBranch))
			return false;
		ConditionalBranch other = (ConditionalBranch) obj;
		// The same four values feed hashCode, so branches that are equal here also hash alike.
		if (getOpcodeId() != other
				.getOpcodeId())
			return false;
		if (getBranchTarget() != other.getBranchTarget())
			return false;
		if (first() != other.first())
			return false;
		if (second() != other.second())
			return false;
		return true;
	}

	@Override
	public int getWrittenSlot(int n) {
		// getWrittenSlotCount reports zero, so no index is valid here.
		assert(false);
		return 0;
	}

	@Override
	public int getWrittenSlotCount() {
		return 0;
	}

	@Override
	public int[] getWrittenSlots() {
		return EMPTY_INTS;
	}

	@Override
	public void addWrittenSlots(IntSet out) {
		// a branch writes no slots
	}

	/**
	 * Where this jumps to
	 */
	public int getBranchTarget() {
		return getDestination();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getOpcodeId();
		result = prime * result + first();
		result = prime * result + second();
		result = prime * result + getBranchTarget();
		return result;
	}

	/**
	 * Builds the opposite test by changing the comparison and swapping the operands. For example,
	 * "if [a] LT [b] goto [T]" becomes "if [b] LTE [a] goto [T]". EQ and NEQ simply trade places,
	 * because swapping their operands does not change them.
	 */
	public ConditionalBranch negate() {
		OpCode reversed = null;
		switch (spec.getCompareOpcode()) {
			case EQ_DBL:
				reversed = OpCode.BR_NEQ_DBL;
				break;
			case EQ_INT64:
				reversed = OpCode.BR_NEQ_INT64;
				break;
			case LTE_DBL:
				reversed = OpCode.BR_LT_DBL;
				break;
			case LTE_INT64:
				reversed = OpCode.BR_LT_INT64;
				break;
			case LT_DBL:
				reversed = OpCode.BR_LTE_DBL;
				break;
			case LT_INT64:
				reversed = OpCode.BR_LTE_INT64;
				break;
			case NEQ_DBL:
				reversed = OpCode.BR_EQ_DBL;
				break;
			case NEQ_INT64:
				reversed = OpCode.BR_EQ_INT64;
				break;
			default:
				assert(false);
				return null;
		}
		// The address modes are swapped along with the slots, so each operand keeps its own mode.
		ConditionalBranch other = new ConditionalBranch(reversed, OperandList.of(new AddressMode[]{getInputMode(1), getInputMode(0)}), getOperand(1), getOperand(0));
		// The constructor does not take a destination, so the target is copied separately.
		other.setDestination(getDestination());
		return other;
	}

	@Override
	public String toString() {
		return "if [" + first() + "] " + getCompareKind() + " [" + second() + "] goto [" + getBranchTarget() + "]";
	}

	@Override
	public AbstractInstruction inverted() {
		return negate();
	}

	@Override
	public Object invertedClone() {
		return negate();
	}
}
