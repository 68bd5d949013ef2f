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
				ChildEntry entry = (ChildEntry) obj;
				ItemRef item = entry.item;
				if (entry.valueSpan == null) {
					if (!hasLocation())
						context.errors.missingValue(item.getName(), entry.span);
				} else {
					Expression expression = context.evaluateSpan(item.getType(),
							entry.valueSpan);
					item.setValue(expression);
				}
			}
		}
		if (hasLocation()) {
			ElementList tokens = context.evaluateNodes(location);
			((ContainerNode) key).setElements(tokens);
		}
	}

	protected final boolean hasChildren() {
		return children != null;
	}

	protected final boolean hasLocation() {
		return location != null;
	}

}
