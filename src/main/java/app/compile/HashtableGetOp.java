package app.compile;

import opcodes.OpCode;

/**
 * Looks a key up in a hashtable and writes the entry found to the result slot. It writes the
 * table unit and the table as well, which orders it against the other accesses of the table.
 */
public class HashtableGetOp extends IntPairOp {

	/**
	 * @param unit       the slot standing for the hashtable unit
	 * @param table      the slot standing for the table
	 * @param tableSlot  the slot holding the table's address
	 * @param typeRank   the slot of the key type; first of the keys
	 * @param resultSlot the slot the entry is written to
	 * @param keys       the type followed by the key words, an even number
	 */
	public HashtableGetOp(int unit, int table, int tableSlot, int typeRank, int resultSlot, int[] keys) {
		super(OpCode.HASHTABLE_GET, new int[] { unit, table, resultSlot }, withTable(keys, tableSlot));
		assert keys[0] == typeRank;
	}

	private HashtableGetOp(int[] outputs, int[] inputs) {
		super(OpCode.HASHTABLE_GET, outputs, inputs);
	}

	/** The type, the table address, then the key words. */
	private static int[] withTable(int[] keys, int tableSlot) {
		int[] result = new int[keys.length + 1];
		result[0] = keys[0];
		result[1] = tableSlot;
		System.arraycopy(keys, 1, result, 2, keys.length - 1);
		return result;
	}

	@Override
	public int getSizeHint() {
		return spec.getBaseSize() + Math.max(inputs.length / 2, 3);
	}

	@Override
	public IntPairOp duplicate2() {
		HashtableGetOp result = new HashtableGetOp(outputs.clone(), inputs.clone());
		result.setInfo(getInfo());
		return result;
	}
}
