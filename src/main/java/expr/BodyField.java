/*
 * Field binding for a loop body; its constructor only forwards to FieldBinding.
 */
package expr;

final class BodyField extends FieldBinding {
	BodyField(String fieldName, Class<?> owner, Class<?> attType) {
		super(fieldName, owner, attType); } }
