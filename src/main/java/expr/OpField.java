/*
 * Field binding used for the operator entry in BinaryExpr's field list; it adds nothing to
 * FieldBinding.
 */
package expr;

final class OpField extends FieldBinding {
    OpField(String name, Class hostType, Class componentType) {
        super(name, hostType, componentType);
    }
}
