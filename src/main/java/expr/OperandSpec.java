/*
 * Forwards a name, an owner class and a type class unchanged to the FieldBinding constructor.
 */
package expr;

final class OperandSpec extends FieldBinding {
    OperandSpec(String name, Class owner, Class type) {
        super(name, owner, type);
    }
}
