/*
 * Field binding used for the right operand in BinaryExpr's field list; it adds nothing.
 */
package expr;

final class RightOperandField extends FieldBinding {
    RightOperandField(String name, Class hostType,
            Class componentType) {
        super(name, hostType, componentType);
    }
}
