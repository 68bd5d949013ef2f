/*
 * Represents an unconditional jump whose only state is its target. The generic destination
 * accessors read and write that target, so code that renumbers destinations also retargets gotos.
 * Equality and hashing use the opcode id and the target.
 */
package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Instruction to branch unconditionally. Has no slots, only a jump target.
 *
 */
public final class GotoInstruction 
extends AbstractInstruction {
	/**
	 * Jump target
	 */
	private int target;

	/**
	 * Accepts only jump opcodes. The target starts at 0 until setTarget or setDestination is
	 * called.
	 */
	public GotoInstruction(OpCode spec) {
		super(spec, OperandList.NONE);
		assert(spec.isJump());
	}

	/**
	 * Deep copy
	 */
	public GotoInstruction copy() {
		// The copy gets the same spec, target and info, so it equals the original.
		GotoInstruction other = new GotoInstruction(spec);
		other.target = target;
		other.setInfo(getInfo());
		return other;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GotoInstruction))
			return false;
		GotoInstruction other = (GotoInstruction) obj;
		if (getOpcodeId() != other
				.getOpcodeId())
			return false;
		if (target != other.getTarget())
			return false;
		return true;
	}

	/**
	 * What this jumps to
	 */
	public int getTarget() {
		return target;
	}

	@Override
	public int getDestination() {
		return getTarget();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + target;
		result = prime * result + getOpcodeId();
		return result;
	}
	/**
	 * Changes the jump target
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	@Override
	public void setDestination(int where) {
		setTarget(where);
	}

	@Override
	public String toString() {
		return "goto [" + target + "]";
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
