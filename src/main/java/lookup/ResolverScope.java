/*
 * Symbol scope that answers resolveOrFail by handing the name straight to its TypeResolver; any
 * exception the resolver throws propagates unchanged.
 */
package lookup;

import app.workflow.WorkflowRuntimeException;

import expr.BaseExpr2;

class ResolverScope extends SymbolScope {
	final TypeResolver resolver;

	final DefaultEnvironment environment;

	ResolverScope( final DefaultEnvironment env, final TypeResolver resolver) {
		this.environment = env;
		this.resolver = resolver;
	}

	@Override
	protected BaseExpr2 resolveOrFail( final String name) throws WorkflowRuntimeException {
		return resolver.resolve(name);
	}
}
