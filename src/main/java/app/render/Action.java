/*
 * Base for actions run on a processor node; execute does nothing by default.
 */
package app.render;

import app.workflow.ProcessorNode;
import errors.LoadException;

abstract class Action {
	void execute(ProcessorNode node, ParseContext context) throws LoadException {
	}
}
