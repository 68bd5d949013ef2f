/*
 * Contract for the environment that declares names and resolves them, extending Evaluator. Scopes
 * form a stack: pushScope pairs with exitScope, and pushEnvironment, pushEmptyScope, pushSource
 * and pushResolver each pair with popScope. Declarations and lookups act on whichever scope is on
 * top, so calls must follow the nesting of the source.
 */
package lookup;

import app.workflow.ContainerNode;
import app.workflow.Context;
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
import expr.Evaluator;
import expr.Value;
import expr.LocalVariable;

import types.DataType;

public interface Environment extends Evaluator {

	ConstantBase newScope(String name, Value value) throws StateException;

	void typeError(String name, DataType type) throws TypeMismatchException;

	ColumnRef declare(String name) throws ReferenceException;

	LocalVariable defineAlias(String name, DataType type) throws RewriteException;

	/**
	 * In DefaultEnvironment, repeated calls without an exitScope between them reuse one scope
	 * rather than stacking new ones.
	 */
	void pushScope();

	void pushEnvironment(Context context);

	void pushEmptyScope();

	void pushSource(ContainerNode source);

	void pushResolver(TypeResolver resolver);

	/**
	 * Leaves one level of the unique-name scope pushed by {@link #pushScope},
	 * popping it once no levels remain.
	 */
	void exitScope();

	void popScope();

	boolean isStrict();

	Value lookupType(String name) throws UnknownNodeException;

	DataType lookupValue(String name) throws UnknownTypeException;

	DataType getExpectedType();

	BaseExpr2 resolveRef(String name) throws WorkflowRuntimeException, RuleException;

	boolean containsName(String name);

	void setStrict(boolean val);

	/**
	 * DefaultEnvironment stores the argument as the value that getExpectedType returns.
	 */
	void unsupportedType(DataType expectedType);
}
