/*
 * Base node holding an optional key–value attribute map that is created on the first set, with its
 * text form produced by ColoringBase.INSTANCE.format.
 */
package expr;

import app.workflow.StampedBase;

public abstract class AttributedNode extends StampedBase implements Node2 {
	private VariableMap attributes = null;
	@Override public Object getAttribute(String key) {
		// Reading before any set returns null and does not allocate the map.
		return (attributes == null ? null : attributes.get(key)); }
	public String describe() {
		return ColoringBase.INSTANCE.format(this); }
	@Override public void setAttribute(String key, Object value) {
		if (attributes == null)
			attributes = new VariableMap();
		attributes.set(key, value); }
	@Override public String toString() {
		return describe(); } }
