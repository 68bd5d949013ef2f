package app.render;

import app.workflow.FlowElement;
import app.workflow.TableBlock;

class ItemListener implements Listener {

    final ListNode owner;

    ItemListener(ListNode node) {
        owner = node;
    }

    @Override
    public void onValue(FlowElement node) {
        ((TableBlock) owner.key).addElement(node);
    }

    @Override
    public void onText(String text) {}
}
