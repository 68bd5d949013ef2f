package lookup;

import app.workflow.ReferenceException;
import app.workflow.RewriteException;
import app.workflow.RuleException;
import app.workflow.StateException;
import app.workflow.TypeMismatchException;
import app.workflow.UnknownNodeException;
import app.workflow.UnknownTypeException;
import app.workflow.WorkflowRuntimeException;

import expr.BaseExpr2;
import expr.ColumnRef;
import expr.ConstantBase;
import expr.LocalVariable;
import expr.Value;

import types.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * A level of names seen by the expressions: the constants, types and local
 * variables declared in it. Names not found here are looked up in the parent
 * level, which the {@link ScopeHolder} links in.
 */
public class SymbolScope {
	private SymbolScope parent;

	/** How often a unique-name scope has been entered without being left */
	int counter = 1;

	/** constant values, by name */
	private final Map constants = new HashMap();

	/** declared types, by name */
	private final Map types = new HashMap();

	/** constants and local variables as expressions, by name */
	private final Map values = new HashMap();

	public SymbolScope getParent() {
		return parent;
	}

	public void setParent(final SymbolScope parent) {
		this.parent = parent;
	}

	public ConstantBase declareType(final String name, final Value value) throws StateException {
		if (values.containsKey(name))
			throw new StateException(name);
		final ConstantBase constant = new ConstantBase(name, value);
		constants.put(name, value);
		values.put(name, constant);
		return constant;
	}

	public void declareFunction(final String name, final DataType type) throws TypeMismatchException {
		if (types.containsKey(name))
			throw new TypeMismatchException(name);
		types.put(name, type);
	}

	public LocalVariable declareValue(final String name, final DataType type) throws RewriteException {
		if (values.containsKey(name))
			throw new RewriteException(name);
		final LocalVariable variable = new LocalVariable(name, type);
		values.put(name, variable);
		return variable;
	}

	/**
	 * Declares a column name; only unique-name scopes hold them.
	 */
	public ColumnRef findType(final String name) throws ReferenceException {
		if (parent == null)
			throw new ReferenceException(name);
		return parent.findType(name);
	}

	/**
	 * Returns the value of the named constant.
	 */
	public Value lookupType(final String name) throws UnknownNodeException {
		final Value value = (Value)constants.get(name);
		if (value != null)
			return value;
		if (parent == null)
			throw new UnknownNodeException(name);
		return parent.lookupType(name);
	}

	/**
	 * Returns the named type.
	 */
	public DataType lookupFunction(final String name) throws UnknownTypeException {
		final DataType type = (DataType)types.get(name);
		if (type != null)
			return type;
		if (parent == null)
			throw new UnknownTypeException(name);
		return parent.lookupFunction(name);
	}

	public boolean hasFunction(final String name) {
		return types.containsKey(name) || parent != null && parent.hasFunction(name);
	}

	/**
	 * Returns the expression a name stands for: a constant or a local variable
	 * of this level, else what {@link #resolveOrFail} finds, else what the
	 * parent level resolves it to.
	 */
	public BaseExpr2 resolveValue(final String name) throws WorkflowRuntimeException, RuleException {
		final BaseExpr2 value = (BaseExpr2)values.get(name);
		if (value != null)
			return value;
		try {
			return resolveOrFail(name);
		} catch (WorkflowRuntimeException e) {
			if (parent == null)
				throw e;
			return parent.resolveValue(name);
		}
	}

	/**
	 * Resolves the names this level knows besides its declarations.
	 */
	protected BaseExpr2 resolveOrFail(final String name) throws WorkflowRuntimeException {
		throw new WorkflowRuntimeException(name);
	}
}
