/*
 * Field binding for a conditional's test; it only forwards to FieldBinding.
 */
package expr;

final class ConditionalTestField extends FieldBinding {
	ConditionalTestField(String fieldName, Class<?> owner, Class<?> type) {
		super(fieldName, owner, type); } }
