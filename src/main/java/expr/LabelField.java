/*
 * Field binding for a statement label; it forwards all its arguments to FieldBinding.
 */
package expr;

final class LabelField extends FieldBinding {
	LabelField(String fieldName, Class<?> owner, Class<?> attType) {
		super(fieldName, owner, attType); } }
