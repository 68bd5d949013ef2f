package app.compile;

import opcodes.OpCode;

/**
 * Stores an entry into a hashtable: the count, the item number and the value words, each fetched
 * in a cycle of its own.
 */
public class HashtablePutOp extends IntPairOp {

	/**
	 * @param unit       the slot standing for the hashtable unit
	 * @param table      the slot standing for the table
	 * @param countRank  the slot of the table's count
	 * @param itemNumber the slot of the item number
	 * @param values     the slots of the value words
	 */
	public HashtablePutOp(int unit, int table, int countRank, int itemNumber, int[] values) {
		super(OpCode.HASHTABLE_PUT, new int[] { unit, table }, paired(countRank, itemNumber, values));
	}

	private HashtablePutOp(int[] outputs, int[] inputs) {
		super(OpCode.HASHTABLE_PUT, outputs, inputs);
	}

	/** Each word as a pair of its own, of which the fetch takes the first. */
	private static int[] paired(int countRank, int itemNumber, int[] values) {
		int[] result = new int[2 * (values.length + 2)];
		result[0] = result[1] = countRank;
		result[2] = result[3] = itemNumber;
		for (int i = 0; i < values.length; i++) {
			result[4 + 2 * i] = result[5 + 2 * i] = values[i];
		}
		return result;
	}

	@Override
	public int getSizeHint() {
		return spec.getBaseSize() + inputs.length / 2;
	}

	@Override
	public IntPairOp duplicate2() {
		HashtablePutOp result = new HashtablePutOp(outputs.clone(), inputs.clone());
		result.setInfo(getInfo());
		return result;
	}
}
