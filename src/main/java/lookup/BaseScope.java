package lookup;

import app.workflow.Binding;
import app.workflow.Context;
import app.workflow.Handler;
import app.workflow.NodeNotFoundException;
import app.workflow.UnknownNodeException;
import app.workflow.UnknownTypeException;
import app.workflow.WorkflowRuntimeException;

import expr.BaseExpr2;
import expr.ConstantBase;
import expr.ConstantReference;
import expr.NamedReference;
import expr.VariableExpr;

import types.DataType;

/**
 * Scope that falls back to lookups in a context and its parents.
 */
public abstract class BaseScope extends SymbolScope {
	/**
	 * Tries the scope chain first, then the environment, then only its direct parent; grandparents
	 * are never searched.
	 */
	@Override
	public DataType lookupFunction(final String name)
		throws UnknownTypeException
	{
		try {
			return super.lookupFunction(name);

		} catch (UnknownTypeException e) {
			final Context context = getEnvironment();

			try {
				return context.lookupType(name);

			} catch (UnknownTypeException unused) {
				// If the parent lookup also fails, its exception propagates instead of the
				// original one.
				if (context.getParent() != null)
					return context.getParent().lookupType(name);
				// Rethrows the scope-chain failure rather than the context's, so callers see the
				// first error.
				throw e;
			}
		}
	}

	/**
	 * Looks the symbol up in the given context; if it is not found there
	 * and the context has a parent, repeats {@link #resolveWith} on the parent.
	 */
	protected BaseExpr2 resolveWith(Context context, final String name)
		throws UnknownNodeException
	{
		try {
			return wrapEntry(context, name);
		} catch (UnknownNodeException e) {
			// go up one level
			context = context.getParent();
			// Recursion depth equals the number of context ancestors; the root's failure is the
			// one rethrown.
			if(context != null)
				return resolveWith(context, name);
			throw e;
		}
	}

	private ConstantBase wrapEntry(final Context context, final String name) throws UnknownNodeException {
		final Handler handler = context.findHandler(name);
		// The handler must belong to the context searched, not an ancestor; checked only with
		// assertions on.
		assert context == handler.getTarget();
		return new ConstantReference(handler);
	}

	protected abstract Context getEnvironment();

	/**
	 * Looks the declared symbol up in the given context; if it is not found there
	 * and the context has a parent, repeats {@link #resolveDeclared} on the parent.
	 */
	protected BaseExpr2 resolveDeclared(Context context, final String name)
		throws WorkflowRuntimeException
	{
		try {
			return createTypeRef(context, name);
		} catch (NodeNotFoundException e) {
			// go up one level
			context = context.getParent();
			if(context != null)
				return resolveDeclared(context, name);
			// Once no parent remains, the lookup failure becomes a WorkflowRuntimeException
			// carrying just the name.
			throw new WorkflowRuntimeException(name);
		}
	}

	private VariableExpr createTypeRef(final Context context, final String name) throws NodeNotFoundException {
		final Binding binding = context.findBinding(name);
		// Same ownership rule as for handlers: the binding must come from this exact context.
		assert context == binding.getTarget();
		return new NamedReference(binding);
	}

	/**
	 * Checks context, then parent, then the scope chain; this is the reverse of the order in
	 * lookupFunction.
	 */
	@Override
	public boolean hasFunction(final String name) {
		final Context context = getEnvironment();
		return context.hasType(name)
		       || context.getParent() != null && context.getParent().hasType(name)
		       || super.hasFunction(name);
	}
}
