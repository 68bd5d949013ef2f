/*
 * Tracks the current Scope for CoverChecker. It starts at a root scope, moves down with push and
 * back up with pop, and every push must be paired with a pop.
 */
package app.flow;

class ScopeStack {
	final FlowContext context;
	Scope scope;

	/**
	 * The root scope's region is the control node when the root is a predicate, and null
	 * otherwise.
	 */
	ScopeStack(final Region region, final FlowContext context) {
		this.context = context;
		if (region.root.isPredicate()) {
			this.scope = new Scope(null, region.root.getControlNode(), context);
		} else {
			this.scope = new Scope(null, null, context);
		}
	}

	void add(final FlowNode inst) {
		scope.mark(inst);
	}

	boolean covers(final int index) {
		return scope.covers(index);
	}

	void push(final GraphNode node) {
		scope = new Scope(scope, node, context);
	}

	void pop() {
		scope = scope.parent;
	}

	boolean isComplete() {
		return scope.isDone();
	}

	/**
	 * The current scope must belong to region. Releasing starts at the parent, so the current
	 * scope's own bits stay as they are.
	 */
	void propagate(final GraphNode region) {
		assert region != null;
		assert scope.region == region;

		if (scope.parent != null) {
			scope.parent.release(region);
		}
	}

	public String toString() {
		return scope.toString();
	}
}
