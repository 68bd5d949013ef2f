/*
 * Receives results parsed from the second clause of a split and adds them to the task's after
 * side, elements through addAfter and text through addAfterText.
 */
package app.render;

import app.workflow.FlowElement;
import app.workflow.TaskNode;

class AfterListener implements Listener {

    final TaskNode target;
    final SplitNode owner;

    AfterListener(SplitNode parent, TaskNode target1) {
        owner = parent;
        target = target1;
    }

    @Override
    public void onValue(FlowElement node) {
        target.addAfter(node);
    }

    @Override
    public void onText(String text) {
        target.addAfterText(text);
    }
}
