/*
 * Decides which nodes of a region can be marked as covered, recording them in a ScopeStack whose
 * root scope's bit set is the result. computeCover passes the region's nodes to cover, which marks
 * blocked nodes, then closed ones once any mark is outstanding, and then enters each predicate's
 * control node by pushing a nested scope and running tryCover on its inputs and outputs. A nested
 * scope that cannot cover everything calls propagate, which clears that control node from the
 * enclosing scope and, level by level, each enclosing control node from the scope above it.
 */
package app.flow;

import bits.IntSet;

import java.util.Collection;
import java.util.Iterator;

class CoverChecker {
	final FlowContext context;
	final ScopeStack pairs;
	final Region region;

	CoverChecker(final Region region, final FlowContext context) {
		this.region = region;
		this.context = context;
		this.pairs = new ScopeStack(region, context);
	}

	/**
	 * Returns true only if every slot of inst passes. A slot with no use set passes outright.
	 * Otherwise only uses whose predSet entry in inst is empty are checked: each such use inside
	 * the region must already be covered, no covered in-region use may come after another checked
	 * use, and no out-of-region use may follow an in-region one. Example: uses 3 and 5, both in
	 * the region and covered, fail because pred reaches 2 at use 5.
	 */
	private boolean isClosed(final FlowNode inst) {
		int free = 0;
		for (int j = 0; j < inst.getSlots(); j++) {
			final int idx = inst.getFlagValue(j);
			final IntSet slot = context.solver.slotSets[idx];
			if (slot == null) {
				free++;
				continue;
			}
			int cover = 0;
			int pred = 0;
			for (int i = slot.nextSetBit(0); i >= 0; i = slot.nextSetBit(i + 1)) {
				if (!inst.predSet.get(i).isEmpty())
					continue;
				pred++;
				final FlowNode use = context.cfg.nodeAt(i);
				if (region.contains(use)) {
					cover++;
					if (pairs.covers(i)) {
						if (pred > 1)
							return false;
						continue;
					}
					return false;
				}
				if (cover > 0)
					return false;
			}
			free++;
		}
		assert free <= inst.getSlots();
		return free == inst.getSlots();
	}

	/**
	 * Returns true only if no slot has a use that is in the region, not yet covered and has an
	 * empty predSet entry in inst. A slot with no use set counts as blocked, and covered uses are
	 * ignored, so marking nodes can turn a later check true.
	 */
	private boolean isBlocked(final FlowNode inst) {
		int blocked = 0;
		for (int j = 0; j < inst.getSlots(); j++) {
			final int idx = inst.getFlagValue(j);
			final IntSet slot = context.solver.slotSets[idx];
			if (slot == null) {
				blocked++;
				continue;
			}
			for (int i = slot.nextSetBit(0); i >= 0; i = slot.nextSetBit(i + 1)) {
				if (!inst.predSet.get(i).isEmpty())
					continue;
				if (pairs.covers(i))
					continue;
				final FlowNode use = context.cfg.nodeAt(i);
				if (region.contains(use))
					return false;
			}

			blocked++;
		}
		assert blocked <= inst.getSlots();
		return blocked == inst.getSlots();
	}

	/**
	 * Runs cover over the whole region and returns the root scope's bits, which are the covered
	 * node indexes.
	 */
	IntSet computeCover() {
		// The root is added so that cover visits it too, and it is removed in finally so the
		// region's set is restored even if cover throws.
		region.set.add(region.root);
		try {
			cover(null, region.set);
		} finally {
			region.set.remove(region.root);
		}
		return pairs.scope.bits;
	}

	/**
	 * The caller must already have pushed node's scope. Outputs are covered only after every input
	 * is covered, and the first uncovered input or output returns false, which makes the caller
	 * propagate.
	 */
	private boolean tryCover(final GraphNode node) {
		assert pairs.scope.region == node;
		cover(node, node.inputs);
		for (Iterator it = node.inputs.iterator(); it.hasNext();) {
			final FlowNode inst = (FlowNode) it.next();
			if (!pairs.covers(inst.index))
				return false;
		}
		cover(node, node.outputs);
		for (Iterator it = node.outputs.iterator(); it.hasNext();) {
			final FlowNode inst = (FlowNode) it.next();
			if (!pairs.covers(inst.index))
				return false;
		}
		return true;
	}

	/**
	 * Handles only the nodes of this scope, meaning region.usesScope holds or root owns them. root
	 * is null at the top level, so propagate is never called there.
	 */
	private void cover(final GraphNode root, final Collection nodes) {
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			final FlowNode inst = (FlowNode) it.next();
			if (!(region.usesScope(inst) || inst.owner == root))
				continue;

			if (inst.isPredicate())
				continue;

			// Nodes outside region.all that are not entries are marked when blocked. Structured
			// nodes that are done or ready, and nodes without slots, are left alone.
			if (!(region.all.contains(inst) || inst.isEntry())) {
				if (inst.isStructured()
						&& (inst.isDone() || region.ready.contains(inst)))
					continue;

				if (inst.getSlots() <= 0)
					continue;

				if (isBlocked(inst)) {
					pairs.add(inst);
					continue;
				}
				// A node that cannot be marked leaves the whole control node uncovered in the
				// enclosing scopes.
				if (root != null) {
					pairs.propagate(root);
				}
				continue;
			}

			if (root != null) {
				pairs.propagate(root);
			}
		}

		// isComplete is false once any bit is set in the current scope or in a scope below it, so
		// the closed-node pass runs only after something has been marked.
		if (!pairs.isComplete()) {
			for (Iterator it = nodes.iterator(); it.hasNext();) {
				final FlowNode inst = (FlowNode) it.next();

				if (inst.getSlots() < 1)
					continue;

				if (pairs.covers(inst.index))
					continue;

				if (inst.isPredicate())
					continue;

				if (!(region.usesScope(inst) || inst.owner == root))
					continue;

				if (isClosed(inst)) {
					pairs.add(inst);
				} else if (!pairs.covers(inst.index)) {
					if (root != null)
						pairs.propagate(root);
				}
			}
		}

		{
			// nested control nodes are checked in their own scope
			for (Iterator it = nodes.iterator(); it.hasNext();) {
				final FlowNode inst = (FlowNode) it.next();
				if (!(region.usesScope(inst) || inst.owner == root))
					continue;
				if (!inst.isPredicate())
					continue;

				// Only control nodes whose head lies in this region are entered.
				final GraphNode cfg = inst.getControlNode();
				final FlowNode head = cfg.getHead();
				if (!region.contains(head))
					continue;

				// The control node is marked in the current scope before its own scope is pushed,
				// so a failed tryCover can clear it again through propagate.
				if (isBlocked(cfg) || isClosed(cfg)) {
					pairs.add(cfg);
				}
				pairs.push(cfg);

				// pop is in finally so that the stack stays balanced if tryCover throws.
				try {
					if (!tryCover(cfg)) {
						pairs.propagate(cfg);
					}
				} finally {
					pairs.pop();
				}
			}
		}
	}
}
