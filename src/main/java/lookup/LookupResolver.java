package lookup;

import app.workflow.Context;
import app.workflow.FlowHost;
import app.workflow.UnknownNodeException;
import app.workflow.WorkflowRuntimeException;

import expr.BaseExpr2;
import expr.Value;

/**
 * The outermost scope: the constants, variables and types of the schema.
 */
class LookupResolver extends BaseScope {
	final FlowHost host;

	LookupResolver(final FlowHost host) {
		this.host = host;
	}

	@Override
	protected Context getEnvironment() {
		return host;
	}

	@Override
	public Value lookupType(final String name) throws UnknownNodeException {
		try {
			return super.lookupType(name);
		} catch (UnknownNodeException e) {
			return host.findHandler(name).getHandlerBody();
		}
	}

	@Override
	protected BaseExpr2 resolveOrFail(final String name) throws WorkflowRuntimeException {
		try {
			return resolveWith(host, name);
		} catch (UnknownNodeException e) {
			return resolveDeclared(host, name);
		}
	}
}
