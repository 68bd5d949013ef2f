/*
 * Fixes the context that BaseScope falls back to once, at construction, so every context lookup
 * starts from that same context.
 */
package lookup;

import app.workflow.Context;

/**
 * Scope backed by a fixed context.
 */
public class ParentScope extends BaseScope {
	protected final Context environment;

	public ParentScope(final Context environment) {
		this.environment = environment;
	}

	@Override
	protected Context getEnvironment() {
		return environment;
	}
}
