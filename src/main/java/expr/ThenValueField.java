/*
 * Field binding for a conditional's then-expression; it forwards to FieldBinding.
 */
package expr;

final class ThenValueField extends FieldBinding {
	ThenValueField(String fieldName, Class<?> owner, Class<?> type) {
		super(fieldName, owner, type); } }
