/*
 * Field binding for switch case statements; it only forwards to FieldBinding.
 */
package expr;

final class CaseStatementsField extends FieldBinding {
	CaseStatementsField(String fieldName, Class<?> owner, Class<?> type) {
		super(fieldName, owner, type); } }
