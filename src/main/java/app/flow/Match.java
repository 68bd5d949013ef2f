/*
 * Holds one link of an arithmetic chain that Reassociator finds. A root match stands for a
 * self-updating add or subtract, and each child match stands for an operation built on its parent,
 * so matches form a tree through parent and children.
 */
package app.flow;

import expr.BaseExpr2;
import expr.Expression;

import java.util.ArrayList;
import java.util.List;

class Match {
	final FlowNode inst;
	final BinaryOp op;
	final Match parent;
	final int index;
	Expression value;
	final boolean flag;
	List children;
	BaseExpr2 result;

	final int id; // = inst.depth

	BaseExpr2 altResult;

	/**
	 * Adds itself to the parent's children list, creating that list on first use, so constructing
	 * a match is enough to link it into the tree.
	 */
	Match(final FlowNode inst, final BinaryOp op, final Match parent, final Expression value, final int index, final boolean flag) {
		this.inst = inst;
		this.parent = parent;
		this.value = value;
		this.index = index;
		this.op = op;
		this.flag = flag;
		this.id = inst.getDepth();

		if (this.parent != null) {
			if (this.parent.children == null)
				this.parent.children = new ArrayList(3);
			this.parent.children.add(this);
		}
	}

	/**
	 * Follows parent links up to the match that has no parent.
	 */
	Match root() {
		Match m = this;
		while (m.parent != null)
			m = m.parent;
		return m;
	}

	boolean hasParent() {
		return !isRoot();
	}

	boolean isRoot() {
		return parent == null;
	}

	/**
	 * Prints the chain from this match up to its root, joined by arrows.
	 */
	public String toString() {
		return isRoot() ? inst.toString()
				: inst.toString() + " <- " + parent.toString();
	}
}
