package app.compile;

import opcodes.OpCode;

/**
 * Writes the status of the last lookup in a hashtable to a slot.
 */
public class HashtableGetEntryAddrOp extends IntPairOp {

	/**
	 * @param unit   the slot standing for the hashtable unit
	 * @param table  the slot standing for the table
	 * @param status the slot the status is written to
	 */
	public HashtableGetEntryAddrOp(int unit, int table, int status) {
		super(OpCode.HASHTABLE_GET_ENTRY_ADDR, new int[] { unit, table, status }, EMPTY_INTS);
	}
}
