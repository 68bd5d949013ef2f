/*
 * Holds a set of flow nodes around a root, compared by identity, together with ready, all and
 * pending lists and an optional parent region. contains and usesScope treat the root as a member
 * even when it is not in the set, remove keeps parent regions in step, and record groups matches
 * by depth into the ConstraintGroup entries of pending.
 */
package app.flow;

import collections.IdentityHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class Region implements Iterable {
	FlowNode root;
	final Set set;
	final List ready = new ArrayList(3);
	final List all = new ArrayList(3);
	final List pending = new ArrayList(3);
	Region parent;

	Region(final FlowNode root, final int size) {
		this.root = root;
		this.set = new IdentityHashSet(size);
	}

	boolean addInst(final FlowNode inst) {
		return set.add(inst);
	}

	/**
	 * Adds the match to the first pending group with the same depth, or starts a new group.
	 */
	void record(final Match m) {
		for (Iterator it = pending.iterator(); it.hasNext();) {
			final ConstraintGroup cg = (ConstraintGroup) it.next();
			if (cg.depth == m.id) {
				cg.addEntry(m);
				return;
			}
		}
		pending.add(new ConstraintGroup(m));
	}

	boolean contains(final FlowNode inst) {
		return set.contains(inst) || inst == root;
	}

	boolean usesScope(final FlowNode inst) {
		return inst.owner == root || inst.owner == root.owner;
	}

	/**
	 * Builds the operator and operand pair of the comparison tied to node. For done, nested or
	 * entry nodes it reads the owner's operator and pair, swapping the pair and negating the
	 * operator when the node is in the second list. For structured nodes it swaps and negates when
	 * the region does not hold the control node's primary node. Other nodes give null. The pair is
	 * either cloned or rebuilt, so the signature never shares the owner's array.
	 */
	OpSignature describe(final FlowNode node, final FlowContext context) {
		assert all.contains(node);

		final GraphNode cfg;
		BinaryOp op;
		int[] pair;
		if (node.isDone() || node.isNested() || node.isEntry()) {
			assert node.owner != null;
			cfg = node.owner;

			op = context.mapOp(cfg.context);
			pair = cfg.getPair();
			if (node.isInSecondList()) {
				pair = new int[]{pair[1], pair[0]};
				op = context.negate(op);
			} else {
				pair = (int[]) pair.clone();
			}
		} else if (node.isStructured()) {
			cfg = node.getControlNode();
			op = context.mapOp(node.context);
			assert op.isComparison();
			pair = cfg.getPair();
			if (!contains(cfg.getPrimary())) {
				pair = new int[]{pair[1], pair[0]};
				op = context.negate(op);
			} else {
				assert !contains(cfg.getSecondary());
				pair = (int[]) pair.clone();
			}
		} else {
			return null;
		}
		assert op != null;
		return new OpSignature(cfg, op, pair);
	}

	/**
	 * Removes inst from this region and from every ancestor. If inst was the root, its parent
	 * becomes the root and the marked flag moves with it.
	 */
	void remove(final FlowNode inst) {
		set.remove(inst);
		if (parent != null) {
			parent.remove(inst);
		}

		if (inst == root) {
			assert inst.parent != null;
			root = inst.parent;
			root.setMarked(true);
			inst.setMarked(false);
		}
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder(1024);
		FlowGraphPrinter.dumpNodes(root, set, sb);
		return sb.toString();
	}

	public Iterator iterator() {
		return set.iterator();
	}
}
