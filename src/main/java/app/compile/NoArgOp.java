package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * An instruction without operands: an exit or a skip.
 */
class NoArgOp extends AbstractInstruction {

	NoArgOp(OpCode spec) {
		super(spec, OperandList.NONE);
	}

	@Override
	public AbstractInstruction duplicate() {
		NoArgOp result = new NoArgOp(spec);
		result.setInfo(getInfo());
		return result;
	}

	@Override
	public int getDestination() {
		return 0;
	}

	@Override
	public void setDestination(int slot) {
		assert false;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NoArgOp && ((NoArgOp) obj).spec == spec;
	}

	@Override
	public int hashCode() {
		return spec.hashCode();
	}
}
