/*
 * Marker subtype of FlowElement with no members; ValueSource builds on it.
 */
package app.workflow;

public interface Element2 extends FlowElement {}
