package lookup;

import app.workflow.ContainerNode;
import app.workflow.Context;
import app.workflow.FieldReferenceException;
import app.workflow.FlowElement;
import app.workflow.LinkedFlowNode;
import app.workflow.UnknownNodeException;
import app.workflow.WorkflowRuntimeException;

import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.Symbol;
import expr.VariableRef;

/**
 * Scope of the content of a node: its input streams by name, the fields of
 * the stream it reads, and its own constants and variables.
 */
class FallbackResolver extends BaseScope {
	final ContainerNode root;

	FallbackResolver(final ContainerNode root) {
		this.root = root;
	}

	@Override
	protected Context getEnvironment() {
		return root;
	}

	@Override
	protected BaseExpr2 resolveOrFail(final String name) throws WorkflowRuntimeException {
		final FlowElement[] nodes = root.getArgumentNodes();
		final String[] names = root.getArgumentNames();
		for (int i = 0; i < nodes.length; ++i) {
			if (nodes[i] != null
					&& (name.equals(nodes[i].name()) || name.equals(names[i])))
				return new VariableRef(nodes[i], true);
		}
		if (root instanceof LinkedFlowNode) {
			final LinkedFlowNode node = (LinkedFlowNode)root;
			if (node.getParentNode() != null) {
				try {
					final Symbol field = node.getParentNode().lookup(name);
					return new ColumnAccess(new VariableRef(node.getParentNode(), true), field);
				} catch (FieldReferenceException e) {
					// not a field of the stream read
				}
			}
		}
		try {
			return resolveWith(root, name);
		} catch (UnknownNodeException e) {
			return resolveDeclared(root, name);
		}
	}
}
