package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * Sends a log message: the id of its registered format followed by the words of its arguments.
 * It writes the slot standing for the log, which orders the messages.
 */
public class LogMessageOp extends IntPairOp {

	/**
	 * @param log     the slot standing for the log
	 * @param format  the slot of the format id
	 * @param words   the argument words, an odd number
	 * @param modes   their address modes
	 */
	public LogMessageOp(int log, int format, int[] words, AddressMode[] modes) {
		super(OpCode.LOG_MESSAGE, OperandList.of(new AddressMode[] { AddressMode.DIRECT }, withFormat(AddressMode.DIRECT, modes)),
				new int[] { log }, withFormat(format, words));
		assert words.length % 2 == 1;
	}

	private LogMessageOp(OperandList operands, int[] outputs, int[] inputs) {
		super(OpCode.LOG_MESSAGE, operands, outputs, inputs);
	}

	private static int[] withFormat(int format, int[] words) {
		int[] result = new int[words.length + 1];
		result[0] = format;
		System.arraycopy(words, 0, result, 1, words.length);
		return result;
	}

	private static AddressMode[] withFormat(AddressMode format, AddressMode[] modes) {
		AddressMode[] result = new AddressMode[modes.length + 1];
		result[0] = format;
		System.arraycopy(modes, 0, result, 1, modes.length);
		return result;
	}

	@Override
	public int getSizeHint() {
		return spec.getBaseSize() + inputs.length / 2;
	}

	@Override
	public IntPairOp duplicate2() {
		LogMessageOp result = new LogMessageOp(operands, outputs.clone(), inputs.clone());
		result.setInfo(getInfo());
		return result;
	}
}
