/*
 * Applies a container node's child bindings and optional element-list span when executed. Each
 * child with a fallback has that fallback evaluated against the child's type and set as its value.
 * A child without a fallback is reported missing only when there is no element list. The element
 * list is evaluated last and set on the node.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ContainerNode;
import app.workflow.ElementList;
import app.workflow.ItemRef;
import errors.LoadException;
import expr.Expression;

import java.util.List;

/** Sets child values and the element list on a container node */
abstract class ParentAction extends BaseNode2 {

	/**
	 * Raw list whose entries are cast to BindingSpec; null means there are no children.
	 */
	List children;

	SourceSpan location;

	ParentAction(ContainerNode node) {
		super(node);
	}

	@Override
	void execute(ParseContext context)
			throws LoadException {
		super.execute(context);

		if (hasChildren()) {
			for (Object obj : children) {
				BindingSpec entry = (BindingSpec) obj;
				ItemRef item = entry.target;
				if (entry.fallback == null) {
					// An element-list span can supply the values, so a missing fallback is an
					// error only when there is no span.
					if (!hasLocation())
						context.errors.missingValue(item.getName(), entry.handler);
				} else {
					Expression expression = context.evaluateSpan(item.getType(),
							entry.fallback);
					item.setValue(expression);
				}
			}
		}
		if (hasLocation()) {
			ElementList tokens = context.evaluateNodes(location);
			((ContainerNode) key).setElements(tokens);
		}
	}

	/** Reports the child declared under the name of a field of the stream read */
	final void reportDuplicateChild(String name, ParseContext context) {
		// Names match ignoring case, and every matching child is reported, not just the first.
		if (hasChildren())
			for (Object c : children)
				if (((BindingSpec) c).target.getName().equalsIgnoreCase(name))
					context.errors.reportDuplicate(name, ((BindingSpec) c).handler);
	}

	protected final boolean hasChildren() {
		return children != null;
	}

	protected final boolean hasLocation() {
		return location != null;
	}

}
