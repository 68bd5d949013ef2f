/*
 * Single-method hook that turns a name into an expression or throws.
 */
package lookup;

import app.workflow.WorkflowRuntimeException;

import expr.BaseExpr2;

public interface TypeResolver {
	BaseExpr2 resolve(String name) throws WorkflowRuntimeException;
}
