/*
 * Field binding for a do-while condition; it only forwards to FieldBinding.
 */
package expr;

final class DoWhileConditionField extends FieldBinding {
	DoWhileConditionField(String fieldName, Class<?> owner, Class<?> attType) {
		super(fieldName, owner, attType); } }
