/*
 * Receives results parsed from the first clause of a split and adds them to the task's before
 * side, elements through addBefore and text through addBeforeText.
 */
package app.render;

import app.workflow.FlowElement;
import app.workflow.TaskNode;

class BeforeListener implements Listener {

    final TaskNode target;
    final SplitNode owner;

    BeforeListener(SplitNode parent, TaskNode task) {
        owner = parent;
        target = task;
    }

    @Override
    public void onValue(FlowElement node) {
        target.addBefore(node);
    }

    @Override
    public void onText(String text) {
        target.addBeforeText(text);
    }
}
