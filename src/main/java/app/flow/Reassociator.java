/*
 * Finds chains of add, subtract and multiply nodes that grow out of a self-updating add or
 * subtract, and rewrites each chain member as a value computed from the chain's root.
 * collectCandidates puts root matches into the table, collectChains attaches child matches to
 * them, and getCandidates returns the members to rewrite. rewrite derives a pair of bounds for
 * each member by walking down from its root, emits one shared value per distinct key after an
 * anchor node, and replaces each member node with an assignment from that value.
 */
package app.flow;

import bits.IntSet;
import expr.BaseExpr2;
import expr.Expression;
import expr.TempVariable;
import types.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Reassociator {
	/**
	 * Bit sets over BinaryOp ordinals, sized to the number of operators, used to test an
	 * operator's class.
	 */
	private static final IntSet addSubOps;
	private static final IntSet compareOps;
	private static final IntSet arithOps;

	static {
		final int length = BinaryOp.values().length;
		addSubOps = new IntSet(length);
		addSubOps.add(BinaryOp.ADD.ordinal());
		addSubOps.add(BinaryOp.SUB.ordinal());

		arithOps = new IntSet(length);
		arithOps.add(BinaryOp.ADD.ordinal());
		arithOps.add(BinaryOp.SUB.ordinal());
		arithOps.add(BinaryOp.MUL.ordinal());

		compareOps = new IntSet(length);
		compareOps.add(BinaryOp.LT.ordinal());
		compareOps.add(BinaryOp.LTE.ordinal());
		compareOps.add(BinaryOp.EQ.ordinal());
		compareOps.add(BinaryOp.NEQ.ordinal());
	}

	final FlowContext context;
	final MatchTable table;
	final Region region;

	Reassociator(final Region region, final FlowContext context) {
		this.region = region;
		this.context = context;
		// Table rows are indexed by depth and columns by CFG node index, so the table is sized by
		// both counts.
		this.table = new MatchTable(context.nodes.size(), context.cfg.nodeCount());
	}

	/**
	 * Creates a root match for each add or subtract node in the region that uses its own value as
	 * exactly one operand and whose other operands are free. A node is rejected if its own predSet
	 * entry is not empty, if a non add/sub node in the region appears in predSet at this depth, if
	 * its own value appears twice, or if another operand is not free. Example: x = x + k gives
	 * flag true, index k and value exprOf(k), while x = k - x gives flag false. Returns the number
	 * of matches created.
	 */
	private int collectCandidates() {
		int result = 0;
	  candidates:
		for (FlowNode node: (Iterable<FlowNode>) region) {
			if (!node.predSet.get(node.index).isEmpty())
				continue;

			final BinaryOp op = context.mapOp(node.context);
			if (op != null && addSubOps.contains(op.ordinal())) {
				assert node.getSize() == 1;
				assert node.getDepth() == node.getAttr(0);
				final int id = node.getDepth();
				for (int i = node.predSet.nextSetBit(0); i >= 0; i = node.predSet.nextSetBit(i + 1)) {
					if (i != node.index && node.predSet.contains(i, id)) {
						final FlowNode cand = context.cfg.nodeAt(i);
						final BinaryOp cop = context.mapOp(cand.context);
						if (cop != null && addSubOps.contains(cop.ordinal()))
							continue;
						if (region.contains(cand))
							continue candidates;
					}
				}

				int pos = 0;
				boolean self = false;
				for (int i = 0; i < node.getSlots(); i++) {
					final int idx = node.getFlagValue(i);
					if (id == idx) {
						if (!self) {
							self = true;
							continue;
						}
						continue candidates;
					}

					if (!isFree(idx))
						continue candidates;

					pos = idx;
				}

				if (self) {
					assert pos != 0;
					assert table.get(id, node.index) == null;

					// flag records whether the node's own value is the first operand, which
					// computeKey uses to tell x - c apart from c - x.
					final Match m = new Match(node, op, null, context.nodes.exprOf(pos), pos, id == node.getFlagValue(0));
					table.put(id, node.index, m);
					region.record(m);
					result += 1;
				}
			}
		}
		return result;
	}


	/**
	 * Attaches a child match to an add, subtract or multiply node when exactly one predecessor has
	 * a stored match on an operand's row and at most one operand has no row, that operand being
	 * free. Because put happens inside this same loop, whether a node can chain onto another
	 * depends on whether that other node was visited earlier in the region's iteration order.
	 */
	private void collectChains() {
	  next:
		for (FlowNode node: (Iterable<FlowNode>) region) {
			final BinaryOp op = context.mapOp(node.context);
			if (op != null && arithOps.contains(op.ordinal())) {
				assert node.getSize() == 1;
				assert node.getDepth() == node.getAttr(0);
				final int id = node.getDepth();
				Match ch = null;
				int free = 0;
				boolean keep = false;

				int i;
				for (i = 0; i < node.getSlots(); i++) {
					final int idx = node.getFlagValue(i);
					if (idx == id)
						continue next;
					if (table.hasRow(idx)) {
						for (int j = node.predSet.nextSetBit(0); j >= 0; j = node.predSet.nextSetBit(j + 1)) {
							final FlowNode pred = context.cfg.nodeAt(j);
							if (pred.getDepth() == idx) {
								final Match cm = table.get(idx, j);
								if (cm != null) {
									if (ch == null) {
										ch = cm;
										// keep is true when the chained operand is the first one.
										keep = i == 0;
									} else {
										continue next;
									}
								}
							}
						}
					} else {
						if (isFree(idx) && free == 0) {
							free = idx;
						} else {
							continue next;
						}
					}
				}
				if (ch != null) {
					assert free != 0 || op == BinaryOp.CAST;
					// A non-root parent is rejected when a predecessor at the root's depth also
					// has a nonempty predSet entry in the parent's node.
					if (!ch.isRoot()) {
						final Match root = ch.root();
						assert root != null;

						for (int j = node.predSet.nextSetBit(0); j >= 0; j = node.predSet.nextSetBit(j + 1)) {
							final FlowNode pred = context.cfg.nodeAt(j);
							if (pred.getDepth() == root.inst.getDepth() && !ch.inst.predSet.get(j).isEmpty())
								continue next;
						}
					}

					assert table.get(id, node.index) == null;
					final Match m = new Match(node, op, ch, context.nodes.exprOf(free), free, keep);
					table.put(id, node.index, m);
				}
			}
		}
	}

	/**
	 * Chains are searched only when at least one root exists. The result holds the non-root
	 * matches that end a chain or branch into more than one child, in the table's newest-first
	 * order.
	 */
	Collection getCandidates() {
		if (collectCandidates() > 0)
			collectChains();

		final Collection result = new ArrayList(table.count());
		for (Match m: (Iterable<Match>) table) {
			if (m.hasParent() && (m.children == null || m.children.size() > 1))
				result.add(m);
		}
		return result;
	}

	/**
	 * Builds the key from the root down. The root sets lhs and rhs to the minimum and maximum of
	 * its result type, and each later step applies its operator with its value c. Example: root
	 * bounds min and max, a child adding 2 and a grandchild multiplying by 3 give lhs = min * 3
	 * and rhs = (max + 2) * 3. Operators without a case leave both bounds unchanged.
	 */
	private void computeKey(final Match match, final MatchKey key) {
		if (match.isRoot()) {
			assert key.lhs == null;
			assert key.rhs == null;
			final DataType ty = resultOf(match).getType();
			key.lhs = context.resolver.minOf(ty);
			key.rhs = context.resolver.maxOf(ty);
			return;
		}

		computeKey(match.parent, key);

		final Expression c = match.value;

		assert key.lhs != null;
		assert key.rhs != null;

		switch (match.op) {
			case ADD:
				key.rhs = context.resolver.add(key.rhs, c);
				break;
			case SUB:
				// When the node's own value came second (c - x), rhs becomes c - rhs and lhs is
				// replaced by (lhs - lhs) - lhs.
				if (match.flag)
					key.rhs = context.resolver.sub(key.rhs, c);
				else {
					key.rhs = context.resolver.sub(c, key.rhs);
					key.lhs = context.resolver.sub(context.resolver.sub(key.lhs, key.lhs), key.lhs);
				}
				break;
			case DIV:
			case MUL:
			case CAST:
			case MOD:
				// both bounds are scaled by the operand
				key.lhs = context.resolver.mul(key.lhs, c);
				key.rhs = context.resolver.mul(key.rhs, c);
				break;
		}
	}

	private FlowNode lookupSlot(final Expression expr, final FlowNode after) {
		return context.graph.insert(expr, after, context.cfg, context.nodes);
	}

	/**
	 * Emits expr = expr + c * lhs after the root's node, or expr - c * lhs when the root is not an
	 * ADD, where c is the root's value. key.match is always a root, because MatchKey stores
	 * match.root().
	 */
	private void applyKey(final BaseExpr2 expr, final MatchKey key) {
		final Expression c = key.match.value;

		final Expression lhs = context.resolver.mul(c, key.lhs);

		lookupSlot(context.resolver.assignExpr(expr, key.match.op == BinaryOp.ADD
				? context.resolver.add((Expression) expr, lhs)
				: context.resolver.sub(expr, lhs)),
				key.match.inst);
	}

	/**
	 * Emits expr = rhs + resultOf(root) * lhs after the given node and returns the inserted node.
	 * rewrite uses that node as the next anchor, so the emitted values stay in order.
	 */
	private FlowNode emitKey(final BaseExpr2 expr, final MatchKey key, final FlowNode after) {
		return lookupSlot(context.resolver.assignExpr(expr, context.resolver.add(key.rhs,
				context.resolver.mul(resultOf(key.match), key.lhs))), after);
	}

	/**
	 * Creates the temporary for a match's value once and registers it with the node table, so
	 * later calls reuse the same variable.
	 */
	private BaseExpr2 resultOf(final Match match) {
		if (match.result == null) {
			final Expression e = context.nodes.exprOf(match.inst.getDepth());
			match.result = new TempVariable(e, true);
			context.nodes.register(match.result, e);
		}
		return match.result;
	}

	/**
	 * Works like resultOf but keeps a separate temporary, which is not registered.
	 */
	private BaseExpr2 altResultOf(final Match match) {
		if (match.altResult == null) {
			final Expression e = context.nodes.exprOf(match.inst.getDepth());
			match.altResult = new TempVariable(e, true);
		}
		return match.altResult;
	}

	private boolean isConstant(final int index) {
		return false;
	}

	/**
	 * An operand is free when it has no use set or none of its uses lies in the region. The
	 * region's root counts as inside.
	 */
	private boolean isFree(final int index) {
		final IntSet slot = context.solver.slotSets[index];
		if (slot == null)
			return true;
		for (int i = slot.nextSetBit(0); i >= 0; i = slot.nextSetBit(i + 1)) {
			final FlowNode use = context.cfg.nodeAt(i);
			if (region.contains(use))
				return false;
		}
		return true;
	}

	/**
	 * For each match, computes its key and looks up a value already built for an equal key. Only
	 * the first match with a given key creates a temporary, emits its bound expressions and moves
	 * the anchor pred forward. Each match's node then gets an assignment from the shared value
	 * inserted after it, and is then removed from the parent region chain and from the CFG. The
	 * insert uses the node as its anchor, so it must come before the removal.
	 */
	void rewrite(final Collection matches, FlowNode pred, final Region parent) {
		final Map map = new HashMap();
		for (final Iterator it = matches.iterator(); it.hasNext();) {
			final Match match = (Match) it.next();
			assert match.hasParent();
			final MatchKey key = new MatchKey(match);
			computeKey(match, key);
			assert key.lhs != null;
			assert key.rhs != null;

			// matches with equal keys share one value
			BaseExpr2 res = (BaseExpr2) map.get(key);

			if (res == null) {
				res = altResultOf(match);
				applyKey(res, key);
				pred = emitKey(res, key, pred);
				map.put(key, res);
			}

			context.graph.insert(context.resolver.assignExpr(resultOf(match), res), match.inst, context.cfg, context.nodes);
			parent.remove(match.inst);
			context.cfg.removeNode(match.inst, null);
		}
	}

	void checkCompare() {
		final Operand insn = region.root.getContext();
		final BinaryOp op = context.mapOp(insn);
		if (op != null && compareOps.contains(op.ordinal())) {
			final int[] indexes = insn.getIndexes();
			assert indexes.length == 2;
			final int lhs = indexes[0];
			final int rhs = indexes[1];

			if (table.hasRow(lhs) && isConstant(lhs) && isFree(rhs)) {
				switch (op) {
					default:
				}
			} else if (isFree(lhs) && table.hasRow(rhs) && isConstant(lhs)) {
				switch (op) {
				}
			}
		}
	}

}
