package expr;

final class ClassBindingFirst extends FieldBinding {
	ClassBindingFirst(String fieldName, Class<?> owner, Class<?> type) {
		super(fieldName, owner, type); } }
