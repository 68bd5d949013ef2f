/*
 * Parent-linked container with a body expression that also records a SectionHolder.
 */
package app.workflow;

public interface FlowItem extends LinkedFlowNode, BodyHolder {
    SectionHolder getSection();

    void setSection(SectionHolder holder);
}
