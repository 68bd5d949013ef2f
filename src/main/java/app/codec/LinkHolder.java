/*
 * Groups an untyped list with two linked flow nodes, which start as null.
 */
package app.codec;

import app.workflow.LinkedFlowNode;

import java.util.List;

class LinkHolder {

    LinkedFlowNode first;
    LinkedFlowNode second;

    List items;

    LinkHolder(List items) {
        this.items = items;
    }
}
