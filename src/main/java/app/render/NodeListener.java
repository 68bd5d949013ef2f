/*
 * Links a parse result to a node: a resolved element becomes the node's parent, and a text result
 * becomes its link name.
 */
package app.render;

import app.workflow.FlowElement;
import app.workflow.ParentLink;

class NodeListener implements Listener {

    private final ParentLink node;

    NodeListener(ParentLink parent) {
        node = parent;
    }

    @Override
    public void onValue(FlowElement name) {
        node.setParentNode(name);
    }

    @Override
    public void onText(String text) {
        node.setLinkName(text);
    }
}
