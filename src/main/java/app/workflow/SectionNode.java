/*
 * SectionHolder subtype returned by FlowHost.getDefaultScope; it adds no members.
 */
package app.workflow;

public interface SectionNode extends SectionHolder {
}
