/*
 * Builds one long control word for each slot of an Access by running that slot's ConditionChain
 * stages in order, each stage masking its field into the word left by the one before. Operand
 * indices map to Regions whose addresses are placed lazily in resolved, where -1 means not placed.
 * Root regions take blocks from the main allocator, children sit at their parent's address plus
 * depth, and fixed single-row slots take entries from a private index pool. When an operand is
 * used for the last time within an instruction, its storage is freed, either at once or, for
 * indirect result writes, at the start of the next word through pendingSlots. Word fields are bit
 * 0 and bits 5-23 for branches, bits 1-4 for compare kind, bits 5-11 for opcode, and 12-bit values
 * in bits 12-23, 24-35 and 36-47.
 */
package alloc;

import encoding.WordEncoder;
import expr.LongLiteral;
import app.compile.AbstractInstruction;
import app.compile.AddressMode;
import memory.AllocationType;
import memory.Allocator;
import memory.FreeListAllocator;

import java.util.ArrayList;
import java.util.List;

final class InstructionResolver implements WordEncoder {

	private final int[] bases;
	/**
	 * Indexed by operand index, and a region's minRow serves as its own index here; -1 means no
	 * address yet, and every release writes -1 back.
	 */
	private final int[] resolved;
	private final Allocator allocator;
	/**
	 * Separate pool for fixed single-row slots; releaseLeft returns entries to it one at a time.
	 */
	private final Allocator indexAllocator;
	private final Region[] slots;
	private final NodeList2 layout;
	/**
	 * Regions whose index entries must outlive the word being built; encodeAll frees them before
	 * starting the next word.
	 */
	private final List pendingSlots = new ArrayList<>();

	public InstructionResolver(int[] resolved, Region[] slots,
			Allocator allocator, int[] bases, NodeList2 layout) {
		this.resolved = resolved;
		this.slots = slots;
		this.allocator = allocator;
		this.bases = bases;
		this.layout = layout;
		indexAllocator = new FreeListAllocator(AllocationType.INDEX);
	}

	/**
	 * Takes a one-entry block from the index pool on first request and caches it, so later calls
	 * return the same number until releaseLeft resets it to -1. The asserts limit this to regions
	 * with no columns and one row.
	 */
	private int allocate(int index) throws AllocationException {
		int result = resolved[index];
		if (result == -1) {
			Region r = slots[index];
			assert r != null;
			assert (r.colCount == 0);
			assert (r.rowCount == 1);
			result = indexAllocator.allocate(1, r.rowCount);
			resolved[index] = result;
		}
		return result;
	}

	private int resolve(int index) throws AllocationException {
		int result = resolved[index];
		if (result == -1) {
			result = resolveNode(index);
		}
		assert result != -1;
		return result;
	}

	/**
	 * A child takes no storage of its own. If its parent is not yet placed, the parent is placed
	 * and then every dependent of the parent gets an address, so all siblings follow one
	 * placement; otherwise only this child is placed.
	 */
	private int resolveNode(int index) throws AllocationException {
		Region r = slots[index];
		assert r != null;
		if (r.parent != null) {
			if (resolved[r.parent.minRow] == -1) {
				resolveNode(r.parent.minRow);
				for (Object element : r.parent.dependents) {
					Region sibling = (Region) element;
					resolveChild(sibling);
				}
			} else {
				resolveChild(r);
			}
			assert resolved[index] != -1;
			return resolved[index];
		}
		// Roots take minCol + colCount entries aligned to rowCount, so with rowCount 4 the assert
		// requires a multiple of 4; releaseRight later frees this same size.
		int addr = allocator.allocate(r.minCol + r.colCount, r.rowCount);
		assert (addr & (r.rowCount - 1)) == 0;
		resolved[index] = addr;
		return addr;
	}

	/**
	 * Places a child at its parent's address plus depth, e.g. a parent at 64 with depth 3 gives
	 * 67. It also counts the placement in the parent's refCount, which releaseDependency counts
	 * back down.
	 */
	private void resolveChild(Region child) {
		assert child.depth != -1;
		int address = resolved[child.parent.minRow] + child.depth;
		resolved[child.minRow] = address;
		++child.parent.refCount;
	}

	// Sets bit 0 and stores the branch offset in bits 5-23.
	private long mergeBits(long value, long prev) {
		assert value != 0;
		// The mask also clears any older bits 5-23, which overlap the opcode and low fields. An
		// offset of 3 becomes 0x60, and -1 fills the whole field with ones.
		return ((prev | 0x1) & ~0xffffe0) | ((value << 5) & 0xffffe0);
	}

	private long encodeBranchOffset(AbstractInstruction x, long prev, int index) {
		// The offset is the target's base minus the current slot index, so target base 10 seen
		// from slot 7 gives 3.
		return mergeBits(bases[x.getIndex()] - index - 0, prev);
	}

	private long encodeBranchBack(AbstractInstruction x, long prev, int index) {
		return mergeBits(-1, prev);
	}

	// Stores the compare kind in bits 1-4.
	@SuppressWarnings("boxing")
	private long encodeOperandRegister(AbstractInstruction x, long prev) {
		// Bits 1-4 are cleared before the compare kind's value is shifted in.
		return (prev & ~((0xf) << 1)) | ((long) x.getCompareKind().getValue() << 1);
	}

	private long encodeOperands(int oprA, int oprB, OperandUse usage, long prev)
			throws AllocationException {
		// Both operands being zero is not allowed. BOTH needs a left operand and adds the right
		// one only when it is nonzero.
		assert (oprA != 0 || oprB != 0);		
		switch (usage) {
		case BOTH:
			assert (oprA != 0);
			prev = encodeLeft(oprA, prev);
			if (oprB != 0) {
				prev = encodeRight(oprB, prev);
			}
			break;
		case LEFT:
			assert (oprA != 0);
			prev = encodeLeft(oprA, prev);
			break;
		case RIGHT:
			assert (oprB != 0);
			prev = encodeRight(oprB, prev);
			break;
		case STRING:
			assert (oprA != 0);
			assert (oprB >= 0 && oprB <= 4);
			prev = encodeLeft(oprA, prev);
			// The mid field gets the next multiple of 4 above the left operand's address, plus
			// oprB - 1. For example, address 0x105 with oprB 2 gives 0x108 + 1 = 0x109.
			prev = encodeMid(((resolveIfNeeded(oprA) + 4) & 0xffc) + (oprB - 1),
					prev);
			break;
		case BYTE_ARRAY:
			assert (oprA != 0);
			assert (oprB > 0 && oprB <= 8);
			prev = encodeLeft(oprA, prev);
			// Here the mid field holds the element count itself, not an address.
			prev = encodeMid(oprB, prev);
			break;
		case RESULT:
			// With assertions off, RESULT falls into default and returns prev unchanged.
			assert false;
		default:
		}
		return prev;
	}

	private long encodeFetch(int operands, AbstractInstruction x, int index,
			OperandUse usage, long prev) throws AllocationException {
		// Operands are stored in pairs, so pair n sits at positions 2n and 2n+1.
		int op0 = operands * 2;
		int oprA = x.getOperands()[op0];
		int oprB = x.getOperands()[op0 + 1];
		prev = encodeOperands(oprA, oprB, usage, prev);
		boolean resolveLeft = usage.overlaps(OperandUse.LEFT);
		boolean resolveRight = usage.overlaps(OperandUse.RIGHT);
		// An operand that reappears in a later pair of the same instruction is not released here,
		// because that later use handles it. STRING and BYTE_ARRAY overlap only LEFT, so only
		// their left operand can be released.
		for (int next = op0 + 0x2; next < x.getOperandCount(); next += 0x2) {
			if (resolveLeft) {
				if ((oprA == x.getOperands()[next])
						|| (oprA == x.getOperands()[next + 1])) {
					resolveLeft = false;
				}
			}
			if (resolveRight) {
				if ((oprB == x.getOperands()[next])
						|| (oprB == x.getOperands()[next + 1])) {
					resolveRight = false;
				}
			}
		}
		// On the last use, a DIRECT operand frees its block or its share of the parent's block,
		// and an INDIRECT one frees its index entry at once.
		if (resolveLeft) {
			AddressMode mode = x.getModeAt(op0);
			if (mode == AddressMode.DIRECT) {
				releaseDependency(index, oprA);
			} else if (mode == AddressMode.INDIRECT) {
				trackDependency(index, oprA, false);
			}
		}
		if (resolveRight) {
			// Skips a right operand equal to the left, which was already handled, and a zero
			// operand.
			if (oprA != oprB) {
				if (oprB != 0) {
					AddressMode mode = x.getModeAt(op0 + 1);
					if (mode == AddressMode.DIRECT) {
						releaseDependency(index, oprB);
					} else if (mode == AddressMode.INDIRECT) {
						trackDependency(index, oprB, false);
					}
				}
			}
		}
		return prev;
	}

	@SuppressWarnings("boxing")
	private long encodeLeft(int index, long prev) throws AllocationException {
		// Places the operand if needed and writes its address into bits 36-47.
		int childBase = resolveIfNeeded(index);
		return encodeHigh(childBase, prev);
	}

	@SuppressWarnings("boxing")
	private long encodeRight(int index, long prev) throws AllocationException {
		// Places the operand if needed and writes its address into bits 24-35.
		int childBase = resolveIfNeeded(index);
		return encodeMid(childBase, prev);
	}

	private long encodeImmediate(int operands, AbstractInstruction x,
			int index, OperandUse usage, long prev) {
		int op0 = operands * 2;
		switch (usage) {
		case RIGHT:
			// The right operand's value goes in unchanged, not as an address.
			prev = encodeRightDirect(x.getOperands()[op0 + 1], prev);
			break;
		case RESULT:
			// The left operand indexes a LongLiteral in layout, and its int value fills bits
			// 12-23.
			prev = encodeSymbolSize(x.getOperands()[op0], prev);
			break;
		default:
			assert false;
		}
		return prev;
	}

	private long encodeRightDirect(int operand, long prev) {
		return encodeMid(operand, prev);
	}

	@SuppressWarnings("boxing")
	private long encodeSymbolSize(int operand, long prev) {
		int b = ((LongLiteral) layout.get(operand)).toInt();
		return encodeLow(b, prev);
	}

	private long encodeOperandPair(int oprA, int oprB, OperandUse usage,
			long prev) throws AllocationException {
		// Unlike encodeOperands, BOTH requires two nonzero operands; any other usage fails the
		// assert and, with assertions off, returns prev unchanged.
		switch (usage) {
		case BOTH:
			assert (oprA != 0);
			assert (oprB != 0);
			prev = encodeLeftAllocated(oprA, prev);
			prev = encodeRightAllocated(oprB, prev);
			break;
		case LEFT:
			assert (oprA != 0);
			prev = encodeLeftAllocated(oprA, prev);
			break;
		case RIGHT:
			assert (oprB != 0);
			prev = encodeRightAllocated(oprB, prev);
			break;
		default:
			assert false;
		}
		return prev;
	}

	/**
	 * Writes addresses like encodeFetch but never releases anything after the last use.
	 */
	private long encodePointer(int operands, AbstractInstruction x, int index,
			OperandUse usage, long prev) throws AllocationException {
		int op0 = operands * 2;
		int oprA = x.getOperands()[op0];
		int oprB = x.getOperands()[op0 + 1];
		prev = encodeOperandPair(oprA, oprB, usage, prev);
		return prev;
	}

	@SuppressWarnings("boxing")
	private long encodeLeftAllocated(int index, long prev)
			throws AllocationException {
		int childBase = resolve(index);
		return encodeHigh(childBase, prev);
	}

	@SuppressWarnings("boxing")
	private long encodeRightAllocated(int index, long prev)
			throws AllocationException {
		int childBase = resolve(index);
		return encodeMid(childBase, prev);
	}

	/**
	 * Returns the single index entry and marks the region unplaced.
	 */
	private void releaseLeft(Region z) {
		assert resolved[z.minRow] != -1;
		indexAllocator.free(resolved[z.minRow], 1);
		resolved[z.minRow] = -1;
	}

	/**
	 * Frees the minCol + colCount block that resolveNode took for a root.
	 */
	private void releaseRight(Region z) {
		assert resolved[z.minRow] != -1;
		allocator.free(resolved[z.minRow], z.minCol + z.colCount);
		resolved[z.minRow] = -1;
	}

	@SuppressWarnings("boxing")
	public long[] encodeAll(Access access) throws AllocationException {
		long[] values = new long[access.getSlotCount()];
		long acc = 0;
		for (int index = 0; index < access.getSlotCount(); ++index) {
			// Index entries deferred by the previous word's indirect result write are freed before
			// this word is built; entries already reset to -1 are skipped.
			for (Object element : pendingSlots) {
				Region node = (Region) element;
				if (resolved[node.minRow] != -1) {
					releaseLeft(node);
				}
			}
			pendingSlots.clear();
			ConditionChain cond = access.slotAt(index);
			if (cond == null) {
				// A slot with no chain yields an empty word, and an empty chain leaves the slot at
				// 0 as well.
				values[index] = zeroBits(acc);
			} else {
				long prev = acc;
				int count = 0;
				// Stages run in chain order, each reading the value left by the one before, so a
				// later stage can overwrite shared bits such as the opcode and the branch offset.
				while (count < cond.size) {
					int op = cond.depths[count];
					AbstractInstruction x = cond.sources[count];				
					PipelineStage stage = cond.stages[count];
					switch (stage) {
					case FETCH_DATA_1:
						values[index] = encodeFetch(op, x, index,
								OperandUse.LEFT, prev);
						break;
					case FETCH_DATA_2:
						values[index] = encodeFetch(op, x, index,
								OperandUse.RIGHT, prev);
						break;
					case FETCH_DATA_1_2:
						values[index] = encodeFetch(op, x, index,
								OperandUse.BOTH, prev);
						break;
					case FETCH_STRING:
						values[index] = encodeFetch(op, x, index,
								OperandUse.STRING, prev);
						break;
					case FETCH_BYTE_ARRAY:
						values[index] = encodeFetch(op, x, index,
								OperandUse.BYTE_ARRAY, prev);
						break;
					case FETCH_PTR_1_2:
						values[index] = encodePointer(op, x, index,
								OperandUse.BOTH, prev);
						break;
					case SELECT_OPCODE:
						assert op == 0;
						values[index] = encodeOpcodeOf(x,
								prev);
						break;
					case SELECT_OPCODE_IMM:
						values[index] = encodeOpcode(op, prev);
						break;
					case SELECT_EVAL_COND_RESULT:
						// This stage writes a fixed opcode rather than one taken from the
						// instruction.
						values[index] = encodeOpcode(39, prev);
						break;
					case FETCH_IMM_2:
						values[index] = encodeImmediate(op, x, index,
								OperandUse.RIGHT, prev);
						break;
					case FETCH_IMM_1_AS_3:
						values[index] = encodeImmediate(op, x, index,
								OperandUse.RESULT, prev);
						break;
					case WRITE_RESULT:
						values[index] = encodeRegisterOperand(op, x, index,
								prev);
						break;
					case BRANCH:
						values[index] = encodeBranchOffset(x,
								prev, index);
						break;
					case BRANCH_1OP_BACK:
						values[index] = encodeBranchBack(x,
								prev, index);
						break;
					case SET_CONDITION_FLAGS:
						values[index] = encodeOperandRegister(x,
								prev);
						break;
					default:
						// Stages not listed leave the word unchanged.
						values[index] = prev;
					}
					++count;
					prev = values[index];
				}
			}
			acc = zeroBits(values[index]);
		}
		return values;
	}

	@SuppressWarnings("boxing")
	private int resolveIfNeeded(int index) throws AllocationException {
		int childBase = resolved[index];
		if (childBase == -1) {
			assert (slots[index] != null);
			childBase = resolveNode(index);
		}
		return childBase;
	}

	/**
	 * Acts only when the operand has a region and that region reports isBlocked for the current
	 * slot. A final use defers freeing to the start of the next word; otherwise the index entry is
	 * freed at once.
	 */
	private void trackDependency(int currentIndex, int refIndex,
			boolean isFinal) {
		Region refNode = slots[refIndex];
		if ((refNode != null) && refNode.isBlocked(currentIndex)) {
			if (isFinal) {
				pendingSlots.add(refNode);
			} else {
				releaseLeft(refNode);
			}
		}
	}

	/**
	 * A root frees its own block. For a child, each last use counts down the parent's refCount;
	 * when the count hits zero and the parent is also blocked here, this child's address is
	 * cleared and the parent's whole block is freed.
	 */
	private void releaseDependency(int currentIndex, int refIndex) {
		Region refNode = slots[refIndex];
		if ((refNode != null) && refNode.isBlocked(currentIndex)) {
			if (refNode.parent == null) {
				releaseRight(refNode);
			} else {
				if (--refNode.parent.refCount == 0) {
					if (refNode.parent.isBlocked(currentIndex)) {
						assert resolved[refIndex] != -1;
						resolved[refIndex] = -1;
						releaseRight(refNode.parent);
					}
				}
			}
		}
	}

	// The next word always starts from an empty value.
	@SuppressWarnings("boxing")
	private long zeroBits(long prev) {
		return 0L;
	}

	// Stores the opcode starting at bit 5.
	private long encodeOpcode(int opcode, long prev) {
		// Clears bits 5-11 before shifting the opcode in, so opcode 3 becomes 0x60. The int mask
		// widens with its sign, so all bits above 11 are kept.
		int mask = ~0xfe0;
		return (prev & mask) | ((long) opcode << 5);
	}

	@SuppressWarnings("boxing")
	private long encodeOpcodeOf(AbstractInstruction x, long prev) {		
		return encodeOpcode(x.getOpcodeId(), prev);
	}

	// Stores a 12-bit value in bits 36-47.
	private long encodeHigh(int value, long prev) {
		assert (value <= 4095);
		// A value of 0x109 becomes 0x109000000000; the mask cuts off anything beyond 12 bits.
		long mask = ~0xfff000000000L;
		return (prev & mask) | (((long) value << 36) & 0xfff000000000L);
	}

	// Stores a 12-bit value in bits 24-35.
	private long encodeMid(int value, long prev) {
		assert (value <= 4095);
		long mask = ~0xfff000000L;
		// A value of 0x109 becomes 0x109000000.
		return (prev & mask) | (((long) value << 24) & 0xfff000000L);
	}

	// Stores a 12-bit value in bits 12-23.
	private long encodeLow(int value, long prev) {
		assert (value <= 4095);
		long mask = ~0xfff000L;
		return (prev & mask) | (((long) value << 12) & 0xfff000L);
	}

	private long encodeDefault(int value, long prev) {
		// Register operands land in the low field.
		return encodeLow(value, prev);
	}

	@SuppressWarnings("boxing")
	private long encodeRegisterOperand(int regOperand, AbstractInstruction x,
			int currentIndex, long prev) throws AllocationException {
		int childBase;
		int target = x.getRegister(regOperand);
		assert target != 0;
		// Fixed slots draw from the index pool and keep only the low 11 bits of the entry number;
		// other targets resolve through the region tree.
		if (x.isFixedSlot()) {
			childBase = allocate(target) & 0x7ff;
		} else {
			childBase = resolve(target);
			AddressMode mode = x.getMode(regOperand);
			if (mode == AddressMode.INDIRECT) {
				// An indirect result is a final use, so its release waits until the next word
				// starts.
				trackDependency(currentIndex, target, true);
			}
		}
		return encodeDefault(childBase, prev);
	}
}
