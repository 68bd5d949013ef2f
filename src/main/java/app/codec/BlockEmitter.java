/*
 * Lays out a sequence of NodeState nodes and places instructions into the first node and slot that
 * are free. Each node has four general slots (0-3) and two control slots (4 and 5). Positions are
 * relative to a movable offset into nodes, and nodeAt grows the list on demand, so callers address
 * nodes as pos values such as -6 or 0. Every placement goes through emitSlot, which uses history
 * to make each metric encode how many version steps passed since that slot was last written. A
 * child emitter starts from its parent's counters, and the offsets stack splits nodes into ranges
 * for forEachRange.
 */
package app.codec;

import java.util.ArrayList;
import java.util.List;

class BlockEmitter {
	final int kind;
	final layout.Layout target;
	final int span;
	final int width;
	final List nodes = new ArrayList();
	final codec.IntStack offsets = new codec.IntStack(4);
	/**
	 * Index in nodes that pos 0 maps to; nodeAt, advance and markLoop move it forward, and
	 * resetOffset points it at the last node.
	 */
	private int offset;
	final List params;
	private final List paramFlags;
	int version;
	/**
	 * Value of version when each of the six slots was last written by emitSlot.
	 */
	int[] history = new int[6];
	int lastSum;
	private final BlockEmitter parent;
	final int limit;
	int flags = 0;
	NodeState loopHead;
	NodeState loopTail;
	private static final boolean assertionsDisabled = !FieldLayout.class
			.desiredAssertionStatus();

	BlockEmitter(int kind, layout.Layout target, BlockEmitter parent, int span,
			int width, List params, List paramFlags, int limit) {
		this.kind = kind;
		this.target = target;
		this.parent = parent;
		this.span = span;
		this.width = width;
		this.params = params;
		this.paramFlags = paramFlags;
		this.limit = limit;
		// Copying the parent's counters lets slot deltas in this block continue from where the
		// parent left off rather than from zero.
		if (this.parent != null) {
			version = this.parent.version;
			System.arraycopy(this.parent.history, 0, history, 0, history.length);
			lastSum = this.parent.lastSum;
		}
	}

	void addFlags(LoopMarker marker) {
		if (!assertionsDisabled && hasFlag(marker))
			throw new AssertionError();
		flags |= marker.bit;
	}

	/**
	 * Walks forward from pos until it finds a node that meets all of these: the requested slot is
	 * free, the node is not closed, and its next node, if it already exists, is empty. With align,
	 * the node must also be empty and follow an unclosed node. It then optionally closes a loop
	 * before that node, emits, and for slots 0-3 records slotValue. closeLoop calls back in with
	 * align false, so the recursion stops after one level.
	 */
	NodeState findFreeSlot(int pos, int slot, int value, NodeKind kind,
			int slotValue, Blockish blockish, boolean align) {
		NodeState state = nodeAt(pos);
		while (true) {
			if (state.getMetric(slot) != 0 || slot < 4
					&& state.hasFlagN(slot) || align
					&& (!state.isEmpty() || nodeAt(pos - 1).isClosed())
					|| state.isClosed() || offset + pos + 1 < nodes.size()
					&& !nodeAt(pos + 1).isEmpty()) {
				pos++;
				state = nodeAt(pos);
			} else
				break;
		}
		if (align)
			closeLoop(state.getHeader() - offsetValue());
		emitSlot(state, slot, value, kind, blockish);
		if (slot >= 0 && slot < 4)
			state.setSlot(slot, slotValue);
		return state;
	}

	/**
	 * Like findFreeSlot, but any free slot 0-3 may be taken when fixedSlot is null. When the node
	 * at pos has no usable slot, advance(1) moves the offset so the same pos then names the next
	 * node. A negative pos is first walked up towards 0.
	 */
	StateSlot allocateSlot(int pos, Integer fixedSlot, int value,
			NodeKind nodeKind, int slotValue, Blockish blockish,
			boolean align, LayoutContext context) {
		while (true) {
			while (true) {
				if (align && (!nodeAt(pos).isEmpty() || nodeAt(pos - 1).isClosed())
						|| nodeAt(pos).isClosed()
						|| offset + pos + 1 < nodes.size()
						&& !nodeAt(pos + 1).isEmpty())
					pos++;
				else
					break;
			}

			NodeState state = nodeAt(pos);
			if (fixedSlot == null) {
				int start = 0;
				int level = context.getLevel();
				// A nonzero level raises the lowest slot tried, but only when no earlier node
				// here, and none in the parent, has any flagN set; otherwise the context's level
				// is reset to 0. For example, level 2 with no flags leaves only slots 2 and 3 as
				// candidates.
				if (level != 0) {
					// The header doubles as an index into nodes, so the backward scan starts at
					// the node just before this one.
					int n = state.getHeader() - 1;
					int j;
					scan: for (;;) {
						if (n < 0) {
							if (parent != null)
								for (j = parent.nodes.size() - 1; j >= 0; j--) {
									if (((NodeState) parent.nodes.get(j))
											.hasAnyFlagN()) {
										context.setLevel(0);
										break scan;
									}
								}

							start += level;
							break;
						}
						if (((NodeState) nodes.get(n)).hasAnyFlagN()) {
							context.setLevel(0);
							break;
						}
						n--;
					}
				}
				for (int slot = start; slot < 4; slot++)
					if (state.getMetric(slot) == 0 && !state.hasFlagN(slot)) {
						if (align)
							closeLoop(state.getHeader() - offsetValue());
						emitSlot(state, slot, value, nodeKind, blockish);
						state.setSlot(slot, slotValue);
						return new StateSlot(state, slot);
					}

			} else if (state.getMetric(fixedSlot.intValue()) == 0
					&& !state.hasFlagN(fixedSlot.intValue())) {
				emitSlot(state, fixedSlot.intValue(), value, nodeKind, blockish);
				state.setSlot(fixedSlot.intValue(), slotValue);
				return new StateSlot(state, fixedSlot);
			}
			if (pos < 0) {
				pos++;
				continue;
			}
			advance(1);
		}
	}

	void emitSlot(NodeState state, int slot, int value, NodeKind kind,
			Blockish blockish) {
		if (!assertionsDisabled && state.getMetric(slot) != 0)
			throw new AssertionError();
		// Example: version 5 and history[slot] 3 give delta 2. A value of 1 stores 2 << 2 | 1 = 9,
		// while a negative value stores the bare delta 2.
		int delta = version - history[slot];
		if (!assertionsDisabled && delta < 0)
			throw new AssertionError();
		state.setMetric(slot, value >= 0 ? delta << 2 | value : delta, kind,
				blockish);
		history[slot] = version;
		// The node's depth is shifted by how far codec.IntStack.max of history moved since the
		// previous emit, and lastSum keeps that result for the next call.
		int total = codec.IntStack.max(history);
		int diff = total - lastSum + state.getDepth();
		lastSum = total;
		state.setDepth(diff);
	}

	int size() {
		return offsets.size();
	}

	/**
	 * A range ends where the next recorded start begins, or at the end of nodes for the last
	 * range.
	 */
	private int endOf(int i) {
		return offsets.size() > i + 1 ? offsets.get(i + 1) : nodes.size();
	}

	final int startOf(int i) {
		return offsets.get(i);
	}

	boolean hasFlag(LoopMarker marker) {
		return (flags & marker.bit) != 0;
	}

	NodeState last() {
		return (NodeState) nodes.get(nodes.size() - 1);
	}

	/**
	 * Finds the first node from pos with no flagN, empty control slots 4 and 5, and no seal. It
	 * then fills all six of its slots with NOP so that no later placement can use them; slot 5
	 * gets value -1 and so stores only the delta.
	 */
	void finishBlock(int pos) {

		NodeState state;
		int slot;
		for (state = nodeAt(pos); state.hasAnyFlagN() || state.getMetric(4) != 0
				|| state.getMetric(5) != 0 || state.isSealed(); state = nodeAt(pos))
			pos++;

		for (slot = 0; slot < 4; slot++) {
			if (!assertionsDisabled
					&& (state.getMetric(slot) != 0 || state.hasFlagN(slot)))
				throw new AssertionError();
			emitSlot(state, slot, 0, NodeKind.NOP, Blockish.NOP);
		}

		if (!assertionsDisabled && state.getMetric(4) != 0)
			throw new AssertionError();
		emitSlot(state, 4, 0, NodeKind.NOP, Blockish.NOP);
		if (!assertionsDisabled && state.getMetric(5) != 0)
			throw new AssertionError();
		emitSlot(state, 5, -1, NodeKind.NOP, Blockish.NOP);
	}

	void emitTail(int pos) {
		findFreeSlot(pos, 4, 0, NodeKind.NOP, 0, Blockish.NOP, false)
				.markEntry();
	}

	/**
	 * pos must be zero or negative. Each closed node among positions pos..-1 moves the offset up
	 * by one and restarts the scan, because shifting the offset changes which node each position
	 * names. The first free slot 4 from pos then receives a NOP and is marked as an end.
	 */
	void markLoop(int pos) {
		if (!assertionsDisabled && pos > 0)
			throw new AssertionError();
		// each closed node shifts the offset and restarts the scan
		restart:
		do {
			for (int i = pos; i < 0; i++) {
				if (!nodeAt(i).isClosed())
					continue;
				offset++;
				continue restart;
			}

			break;
		} while (true);
		findFreeSlot(pos, 4, 0, NodeKind.NOP, 0, Blockish.NOP, false).markEnd();
	}

	/**
	 * Pushes the start of a new range count nodes before the end of nodes; with count 0 the range
	 * starts at the current end.
	 */
	void truncate(int count) {
		int size = nodes.size() - count;
		offsets.append(size);
	}

	int lastIndex() {
		// Opens a range at the current end and returns its index in offsets.
		truncate(0);
		return offsets.size() - 1;
	}

	void addNode() {
		NodeState state = new NodeState(kind, span, nodes.size());
		nodes.add(state);
	}

	void increment() {
		version++;
	}

	int forEachNode(int pos, LayoutContext context) {
		return forEachNodeIn(pos, 0, nodes.size(), context);
	}

	int forEachRange(int pos, int index, LayoutContext context) {
		return forEachNodeIn(pos, startOf(index), endOf(index), context);
	}

	/**
	 * Numbers nodes from..to-1 with consecutive headers starting at pos, gives each a width one
	 * past its header, and registers it with context. Example: pos 10, from 2, to 5 gives headers
	 * 10, 11, 12, widths 11, 12, 13, and returns 3.
	 */
	int forEachNodeIn(int pos, int from, int to, LayoutContext context) {
		int cur = pos;
		for (int i = from; i < to; i++) {
			NodeState state = (NodeState) nodes.get(i);
			state.setHeader(cur);
			context.addState(state);
			cur++;
			state.setWidth(cur);
		}
		return cur - pos;
	}

	/**
	 * Resolves pos against offset. A pos that would fall before index 0 raises the offset so it
	 * maps to index 0, and new nodes are appended until both offset and the index exist. For
	 * example, offset 2 and pos -5 give index -3, so offset becomes 5 and nodes[0] is returned.
	 */
	NodeState nodeAt(int pos) {
		int index = offset + pos;
		if (index < 0) {
			offset += -index;
			index = 0;
		}
		if (!assertionsDisabled && offset + pos < 0)
			throw new AssertionError();
		while (offset >= nodes.size())
			addNode();
		while (index >= nodes.size())
			addNode();
		return (NodeState) nodes.get(index);
	}

	int offsetValue() {
		return offset;
	}

	void advance(int count) {
		// Touches positions 0 to count first so those nodes exist before the offset moves past
		// them.
		for (int idx = 0; idx <= count; idx++)
			nodeAt(idx);
		offset += count;
	}

	void resetOffset() {
		// Afterwards pos 0 is the last node and negative positions reach back through earlier
		// ones.
		offset = nodes.size() - 1;
	}

	void closeNode(int pos) {
		nodeAt(pos).markExit();
	}

	void openNode(int pos) {
		nodeAt(pos).markLeaf();
	}

	void increaseVersion() {
		increment();
	}

	/**
	 * Skips to the first node that is empty and not closed, then closes a loop at that position.
	 */
	void alignLoop(int pos) {
		for (NodeState state = nodeAt(pos); !state.isEmpty()
				|| state.isClosed(); state = nodeAt(pos))
			pos++;

		closeLoop(pos);
	}

	/**
	 * Puts a NOP with value -1 into slot 5 of the first suitable node from pos - 1, then a NOP
	 * into slot 4 of that same node, and marks the node closed.
	 */
	private void closeLoop(int pos) {
		NodeState state = findFreeSlot(pos - 1, 5, -1, NodeKind.NOP, 0,
				Blockish.NOP, false);
		if (!assertionsDisabled && state.getMetric(4) != 0)
			throw new AssertionError();
		emitSlot(state, 4, 0, NodeKind.NOP, Blockish.NOP);
		state.close(true);
	}

	/**
	 * Places a field's first slot and then count - 1 continuation slots. The first time a field is
	 * seen, its slot is allocated and stored in context; later calls must land in that same slot
	 * of the same node, which the assertion checks.
	 */
	void placeInstruction(int pos, int slot, int count, layout.ScalarFieldInfo field,
			types.DataType type, marketdata.MdEntryField mdField, boolean align,
			LayoutContext context) {
		NodeKind nodeKind = NodeKind.of(field, type, align);
		int base = context.assignNumber(field, count);
		Blockish blockish = Blockish.of(mdField, slot, 0);
		StateSlot stateSlot = context.getSlot(field);
		if (stateSlot == null) {
			// Fields that satisfy FieldLayout.access$000 get the slot fixed to the context's
			// initial level, and the following slot in that node must still be free.
			if (FieldLayout.access$000(field)) {
				stateSlot = allocateSlot(pos, Integer.valueOf(context
						.getInitialLevel()), 0, nodeKind, base, blockish,
						false, context);
				if (!assertionsDisabled
						&& stateSlot.state.getMetric(stateSlot.index + 1) != 0)
					throw new AssertionError();
			} else {
				// Other fields take any free slot, with alignment requested when the field needs
				// it and the caller has not already aligned.
				stateSlot = allocateSlot(pos, null, 0, nodeKind, base,
						blockish, field.needsAlignment() && !align, context);
			}
			context.putSlot(field, stateSlot);
		} else {
			if (!assertionsDisabled
					&& stateSlot.state.getHeader() - (offsetValue() + pos) < 0)
				throw new AssertionError();
			NodeState state = findFreeSlot(
					stateSlot.state.getHeader() - offsetValue(),
					stateSlot.index, 0, nodeKind, base, blockish, field.needsAlignment()
							&& !align);
			if (!assertionsDisabled
					&& state.getHeader() != stateSlot.state.getHeader())
				throw new AssertionError(field.getName()
						+ ": " + state.getHeader()
						+ " <> " + stateSlot.state.getHeader());
		}
		// Continuation slots wrap around the four general slots: index 2 with count 3 uses slot 3
		// and then slot 0. Each takes base + sizeUsed as its value unless base is 0, and must sit
		// on the first slot's node or a later one.
		for (int sizeUsed = 1; sizeUsed < count; sizeUsed++) {
			int slotBase = base != 0 ? base + sizeUsed : 0;
			StateSlot other = allocateSlot(stateSlot.state.getHeader()
					- offsetValue(), Integer.valueOf((stateSlot.index + sizeUsed)
					% 4), sizeUsed, nodeKind, slotBase,
					FieldLayout.access$000(field) ? Blockish.NOP : Blockish.of(
							mdField, slot, sizeUsed), false, context);
			if (!assertionsDisabled
					&& other.index != (stateSlot.index + sizeUsed) % 4)
				throw new AssertionError();
			if (!assertionsDisabled
					&& other.state.getHeader() < stateSlot.state.getHeader())
				throw new AssertionError();
		}

		// For a root fragment field, the node at index header - pos + 2 is sealed (nodeAt adds the
		// offset back), and finishBlock then skips it.
		if (mdField.isFragment() && context.isRoot(field))
			nodeAt(stateSlot.state.getHeader() - (offsetValue() + pos) + 2)
					.seal(true);
	}

	/**
	 * Maps the field's position i in paramFlags, matched by identity, to bit 3 - i of span: the
	 * first parameter reads bit 3 (mask 8) and the fourth reads bit 0. A field not in the list
	 * fails the assertion or yields false.
	 */
	boolean hasInstruction(layout.FieldInfo field) {
		if (!assertionsDisabled && !field.hasPresenceBit())
			throw new AssertionError();
		for (int i = 0; i < paramFlags.size(); i++)
			if (paramFlags.get(i) == field)
				return (span & 1 << 4 - i - 1) != 0;

		if (!assertionsDisabled)
			throw new AssertionError();
		return false;
	}

	@Override
	public String toString() {
		return MicrocodeLayout.access$100(nodes);
	}
}
