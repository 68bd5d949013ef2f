/*
 * Keeps a linked stack of symbol scopes and sends each declaration and lookup on to the scope that
 * is currently on top. The constructor seeds the stack with a LookupResolver as root scope and
 * declares four built-in numeric types in it. Callers push scopes (unique-name, context-backed,
 * empty, source-backed or resolver-backed) and undo each push with its matching exit: exitScope
 * for pushScope, popScope for the others. A strict flag and an expected type are only stored here
 * for callers to read back.
 */
package lookup;

import app.workflow.ContainerNode;
import app.workflow.Context;
import app.workflow.FlowHost;
import app.workflow.RewriteException;
import app.workflow.RuleException;
import app.workflow.StateException;
import app.workflow.TypeMismatchException;
import app.workflow.UnknownNodeException;
import app.workflow.UnknownTypeException;
import app.workflow.WorkflowRuntimeException;
import app.workflow.ReferenceException;

import expr.BaseExpr2;
import expr.ColumnRef;
import expr.ConstantBase;
import expr.ExprEvaluator;
import expr.Value;
import expr.LocalVariable;

import memory.TemplateSource;

import types.DataType;

public class DefaultEnvironment extends ExprEvaluator implements Environment {
	private SymbolScope rootScope;

	private ScopeHolder scopeStack;

	/** Type expected by the surrounding context */
	private DataType expectedType;

	/**
	 * Starts false and changes only through setStrict.
	 */
	private boolean strict;

	public DefaultEnvironment(final TemplateSource env, final FlowHost host) {
		super(env);
		initBuiltins(new LookupResolver(host), env);
	}

	/**
	 * Without a resolver the scope is a plain SymbolScope; with one, a ResolverScope answers
	 * resolveOrFail through that resolver.
	 */
	protected SymbolScope createScope(final TypeResolver resolver) {
		return (resolver == null)
		       ? new SymbolScope()
		       : new ResolverScope(this, resolver);
	}

	@Override
	public ConstantBase newScope(final String name, final Value type)
		throws StateException
	{
		return scopeStack.current().declareType(name, type);
	}

	/**
	 * Stores the type as a function declaration in the top scope; it does not report anything
	 * itself.
	 */
	@Override
	public void typeError(final String name, final DataType type)
		throws TypeMismatchException
	{
		scopeStack.current().declareFunction(name, type);
	}

	/**
	 * Goes to findType on the top scope, so inside a UniqueNameScope a repeated name throws
	 * ReferenceException.
	 */
	@Override
	public ColumnRef declare(final String name) throws ReferenceException {
		return scopeStack.current().findType(name);
	}

	@Override
	public LocalVariable defineAlias(final String name, final DataType valueType) throws RewriteException {
		return scopeStack.current().declareValue(name, valueType);
	}

	@Override
	public void pushScope() {
		final SymbolScope current = scopeStack.current();
		
		// reuse the unique-name scope already on top
		if (current instanceof UniqueNameScope) {
			// Nested pushScope calls share one UniqueNameScope: two calls in a row leave a single
			// scope on the stack whose counter is one higher after the second, so every nested
			// level checks against the same name set.
			++current.counter;
			
		// otherwise push a new unique-name scope
		} else
			pushSymbolScope(new UniqueNameScope() );
	}

	@Override
	public void pushEnvironment(final Context context) {
		pushSymbolScope(new ParentScope(context) );
	}

	@Override
	public void pushEmptyScope() {
		pushSymbolScope(createScope(null) );
	}

	@Override
	public void pushSource(final ContainerNode root) {
		pushSymbolScope(new FallbackResolver(root) );
	}

	@Override
	public void pushResolver( final TypeResolver root) {
		pushSymbolScope(createScope( root) );
	}

	private void pushSymbolScope( final SymbolScope scope) {
		scopeStack.push(scope);
	}

	@Override
	public void exitScope() {
		assert scopeStack.current() instanceof UniqueNameScope;
		// The decrement comes before the test, so only the exitScope that takes counter to zero
		// removes the scope; earlier calls keep it and its names.
		if (--scopeStack.current().counter == 0)
			scopeStack.pop();
	}

	@Override
	public void popScope() {
		// Unique-name levels must be left with exitScope; this pops exactly one scope of any other
		// kind.
		assert !(scopeStack.current() instanceof UniqueNameScope);
		scopeStack.pop();
	}

	@Override
	public boolean isStrict() {
		return strict;
	}

	/**
	 * lookupType goes to the top scope's lookupType, while lookupValue below goes to its
	 * lookupFunction.
	 */
	@Override
	public Value lookupType(final String name) throws UnknownNodeException {
		return scopeStack.current().lookupType(name);
	}

	@Override
	public DataType lookupValue(final String name) throws UnknownTypeException {
		return scopeStack.current().lookupFunction(name);
	}

	@Override
	public DataType getExpectedType() {
		return expectedType;
	}

	@Override
	public BaseExpr2 resolveRef(final String names) throws WorkflowRuntimeException, RuleException {
		return scopeStack.current().resolveValue(names);
	}

	/**
	 * The given scope becomes the root; int and uint types come from the template source, while
	 * float and double are fixed 32- and 64-bit types.
	 */
	private void initBuiltins( final SymbolScope scope, final TemplateSource env) {
		rootScope = scope;
		scopeStack = new ScopeHolder();
		scopeStack.push(rootScope);

		try {
			rootScope.declareFunction("int", env.intType() );
			rootScope.declareFunction("uint", env.uintType() );
			rootScope.declareFunction("float", DataType.FLOAT32_TYPE);
			rootScope.declareFunction("double", DataType.FLOAT64_TYPE);
		} catch (final TypeMismatchException e) {
			// With assertions disabled a mismatch is ignored, and any built-ins after the failing
			// one stay undeclared.
			assert false;
		}
	}

	@Override
	public boolean containsName(final String name) {
		// Goes to hasFunction on the top scope, so built-ins declared at the root are reported
		// only as far as that scope consults its parents.
		return scopeStack.current().hasFunction(name);
	}

	@Override
	public void setStrict(final boolean strict) {
		this.strict = strict;
	}

	@Override
	public void unsupportedType(final DataType expectedType) {
		// Only writer of expectedType; before any call, getExpectedType returns null.
		this.expectedType = expectedType;
	}
}
