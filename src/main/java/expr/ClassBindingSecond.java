package expr;

final class ClassBindingSecond extends FieldBinding {
	ClassBindingSecond(String fieldName, Class<?> owner, Class<?> type) {
		super(fieldName, owner, type); } }
