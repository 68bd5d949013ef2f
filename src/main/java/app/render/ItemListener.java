/*
 * Adds each element reported while a list's path is parsed to the list's module. Text reports are
 * ignored.
 */
package app.render;

import app.workflow.FlowElement;
import app.workflow.Module;

class ItemListener implements Listener {

    final ListNode owner;

    ItemListener(ListNode node) {
        owner = node;
    }

    @Override
    public void onValue(FlowElement node) {
        ((Module) owner.key).addElement(node);
    }

    @Override
    public void onText(String text) {}
}
