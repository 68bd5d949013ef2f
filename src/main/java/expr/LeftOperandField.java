package expr;

/**
 * Field binding registered as the left operand entry of BinaryExpr.FIELDS.
 */
final class LeftOperandField extends FieldBinding {
    LeftOperandField(String name, Class hostType,
            Class componentType) {
        super(name, hostType, componentType);
    }
}
