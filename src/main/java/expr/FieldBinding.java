/*
 * Immutable record of a field's name, declaring class and value type, used in the node classes'
 * binding lists.
 */
package expr;

public abstract class FieldBinding implements Marker {
	private final String name;
	private final Class owner;
	private final Class type;
	protected FieldBinding(String fieldName, Class<?> owner, Class<?> type) {
		this.name = fieldName;
		this.owner = owner;
		this.type = type; } }
