/*
 * Builds byte lookup tables keyed by code values. fillTables writes tableA and tableB for a pair
 * of 5-bit indexes, register gives each key a group and each string code a sequence number in
 * tableC, and buildTable lays out the registered emitters in a six-row table. A stack of CodeEntry
 * scopes decides which nesting bits and start or end values fillTables records. addEntry pushes
 * onto that stack and reset pops it, so fillTables calls belong between them.
 */
package app.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncodingTables {

	public static final int codeBits;
	public static final int codeCount;
	private final byte[][] tableA;
	private final byte[][][] tableB;
	final byte[][] tableC = new byte[16][1024];
	private final List groups = new ArrayList();
	private final Map keyIndex = new HashMap();

	private int counter = 0;
	private final NodeStack scheduler = new NodeStack();

	static {
		// codeBits is the bit length of this constant, and codeCount is the number of whole 3-bit
		// groups it holds, which sets the first dimension of tableB.
		codeBits = 32 - Integer.numberOfLeadingZeros(0x39999);
	}

	static {
		codeCount = codeBits / 3;
	}

	/**
	 * Packs the decimal digits of value into 4-bit groups, lowest digit first: 123 becomes 0x123.
	 * Zero and negative values give 0.
	 */
	private static int encodeDigits(int value) {
		int result = 0;
		int shift = 0;
		for (int v = value; v > 0; v /= 10) {
			result |= (v % 10) << shift;
			shift += 4;
		}

		return result;
	}

	public EncodingTables() {
		tableA = new byte[12][1024];
		tableB = new byte[codeCount][4][256];
	}

	final void fillTables(int low, int high, int code, int firstValue, int secondValue) {
		assert high > 0;
		assert high < 32;
		assert low > 0 || code == 8;
		assert low < 32;
		// high and low are both below 32, so index stays within the 1024 columns of tableA.
		int index = high << 5 | low;
		if (!scheduler.isEmpty()) {
			CodeEntry entry = scheduler.peek();
			// A code that opens the innermost scope sets that scope's level bit in row 0 and
			// records only its enclosing scopes. Any other code records the innermost scope
			// itself, and a closing code also sets row 1 and stores the end value by level.
			if (code == entry.startCode) {
				tableA[0][index] = (byte) (1 << entry.level);
				writeChain(index, entry.parent);
			} else {
				if (code == entry.endCode) {
					tableA[1][index] = (byte) (1 << entry.level);
					switch (entry.level) {
					case 0:
						tableA[5][index] = (byte) entry.endValue;
						break;

					case 1:
						tableA[6][index] = (byte) entry.endValue;
						break;

					case 2:
						tableA[7][index] = (byte) entry.endValue;
						break;
					}
				}
				writeChain(index, entry);
			}
		}
		// Both values are stored little-endian across two rows each.
		tableA[8][index] = (byte) (firstValue & 0xff);
		tableA[9][index] = (byte) (firstValue >> 8 & 0xff);
		tableA[10][index] = (byte) (secondValue & 0xff);
		tableA[11][index] = (byte) (secondValue >> 8 & 0xff);
		int bit = 1 << high;
		int digits = encodeDigits(code);
		// For each 3-bit group t of the packed digits, the row is low followed by that group. The
		// four byte rows together hold the 32-bit mask 1 << high; for example, high 10 sets 0x04
		// in byte row 1.
		for (int t = 0; t < tableB.length; t++) {
			int row = low << 3 | digits >> 3 * t & 7;
			for (int b = 0; b < 4; b++)
				tableB[t][b][row] |= (byte) (bit >> 8 * b);

		}

	}

	Emitter register(session2.FixSession key,
			String s, NodeWrapper node) {
		GroupIndex group = (GroupIndex) keyIndex.get(key);
		if (group == null) {
			// Group indexes are handed out in first-seen order, so a new group's index equals the
			// current size of groups and a new list is appended below.
			group = new GroupIndex(this, keyIndex.size());
			keyIndex.put(key, group);
		}
		int code = 0;
		// A one-character string uses its char value; two characters are packed as two 5-bit
		// fields, so "AB" gives 1 << 5 | 2 = 34.
		switch (s.length()) {
		case 1:
			code = s.charAt(0);
			break;

		case 2:
			code = (s.charAt(0) & 0x1f) << 5 | s.charAt(1) & 0x1f;
			break;

		default:
			assert false;
			break;
		}
		Emitter emitter = new Emitter(group, code, node);
		// Sequence numbers start at 1 and rise across all groups.
		tableC[group.index][code] = (byte) ++counter;
		Object placeholder = null;
		List list;
		if (group.index == groups.size()) {
			list = new ArrayList();
			groups.add(list);
		} else {
			list = (List) groups.get(group.index);
		}
		list.add(emitter);
		return emitter;
	}

	void addEntry(int startCode, int endCode, int endValue, int startValue) {
		scheduler.push(new CodeEntry(startCode, endCode, endValue, startValue));
	}

	void reset() {
		scheduler.pop();
	}

	/**
	 * Gives each group a block as long as its longest emitter, in the map's iteration order;
	 * groups with longest lengths 3 and 5 start at 0 and 3. Each emitter's column joins five bits
	 * of its table value with the group's low four bits. Rows 0-1 hold the block start, rows 2-3
	 * the size with 0x80 set on the high byte, row 4 the length and row 5 the group maximum.
	 */
	public byte[][] buildTable() {
		byte[][] rows = new byte[6][512];
		int offset = 0;
		for (GroupIndex group : (Collection<GroupIndex>) keyIndex.values()) {
			List emitters = (List) groups.get(group.indexValue());
			int maxLen = 0;
			for (Emitter emitter : (List<Emitter>) emitters) {
				assert emitter.getLength() != 0;
				maxLen = Math.max(maxLen, emitter.getLength());
			}
			assert maxLen != 0;
			int groupSlot = 0 | group.indexValue() & 0xf;
			rows[5][groupSlot] = (byte) maxLen;
			for (Emitter emitter : (List<Emitter>) emitters) {
				int slot = (emitter.getTableValue() & 0x1f) << 4 | group.indexValue() & 0xf;
				rows[0][slot] = (byte) (offset & 0xff);
				rows[1][slot] = (byte) (offset >> 8 & 0xff);
				rows[2][slot] = (byte) (emitter.getSize() & 0xff);
				rows[3][slot] = (byte) (emitter.getSize() >> 8 & 0xff | 0x80);
				rows[4][slot] = (byte) emitter.getLength();
				rows[5][slot] = (byte) maxLen;
			}

			offset += maxLen;
		}
		return rows;
	}

	public byte[][][] tableB() {
		return tableB;
	}

	public byte[][] tableA() {
		return tableA;
	}

	int indexOf(session2.FixSession key) {
		return counter;
	}

	public byte[][] tableC() {
		return tableC;
	}

	/**
	 * Walks from entry outward through its parents, setting bit level + 4 in row 0 and storing
	 * each start value in row 2, 3 or 4 by level; levels above 2 get only the bit.
	 */
	private void writeChain(int index, CodeEntry entry) {
		for (; entry != null; entry = entry.parent) {
			tableA[0][index] |= (byte) (1 << entry.level + 4);
			switch (entry.level) {
			case 0:
				tableA[2][index] = (byte) entry.startValue;
				break;

			case 1:
				tableA[3][index] = (byte) entry.startValue;
				break;

			case 2:
				tableA[4][index] = (byte) entry.startValue;
				break;
			}
		}

	}

}
