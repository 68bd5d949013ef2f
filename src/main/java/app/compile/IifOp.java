package app.compile;

import opcodes.CompareOpcode;
import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Compares two values and writes one of two others to the destination: the first if the
 * comparison holds, the second otherwise.
 */
public class IifOp extends IntPairOp {

	private static OpCode iifOpcode(CompareOpcode compareKind) {
		switch (compareKind) {
			case EQ_DBL:
				return OpCode.IIF_EQ_DBL;
			case EQ_INT64:
				return OpCode.IIF_EQ_INT64;
			case LTE_DBL:
				return OpCode.IIF_LTE_DBL;
			case LTE_INT64:
				return OpCode.IIF_LTE_INT64;
			case LT_DBL:
				return OpCode.IIF_LT_DBL;
			case LT_INT64:
				return OpCode.IIF_LT_INT64;
			case NEQ_DBL:
				return OpCode.IIF_NEQ_DBL;
			case NEQ_INT64:
				return OpCode.IIF_NEQ_INT64;
			default:
				throw new IllegalArgumentException("no select for " + compareKind);
		}
	}

	/**
	 * @param compareKind the comparison
	 * @param left        first value compared
	 * @param leftMode    its address mode
	 * @param right       second value compared
	 * @param rightMode   its address mode
	 * @param ifTrue      value written if the comparison holds
	 * @param trueMode    its address mode
	 * @param ifFalse     value written otherwise
	 * @param falseMode   its address mode
	 * @param destMode    address mode of the destination
	 */
	public IifOp(CompareOpcode compareKind,
			int left, AddressMode leftMode,
			int right, AddressMode rightMode,
			int ifTrue, AddressMode trueMode,
			int ifFalse, AddressMode falseMode,
			AddressMode destMode) {
		super(iifOpcode(compareKind),
				OperandList.of(destMode, leftMode, rightMode, trueMode, falseMode),
				new int[] { 0 },
				new int[] { left, right, ifTrue, ifFalse });
	}

	private IifOp(OpCode spec, OperandList operands, int[] outputs, int[] inputs) {
		super(spec, operands, outputs, inputs);
	}

	@Override
	public int getDestination() {
		return outputs[0];
	}

	@Override
	public void setDestination(int slot) {
		outputs[0] = slot;
	}

	@Override
	public IntPairOp duplicate2() {
		IifOp result = new IifOp(spec, operands, outputs.clone(), inputs.clone());
		result.setInfo(getInfo());
		return result;
	}
}
