/*
 * Named node that only does the base rendering for an end node: name linking, then scoped content.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.EndNode;

class PlainNode extends BaseNode {

    PlainNode(EndNode node, String name1, SourceSpan position1) {
        super(node, name1, position1);
    }
}
