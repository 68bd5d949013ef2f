/*
 * Forwards a name, an owner class and a type class unchanged to the FieldBinding constructor.
 */
package expr;

final class OpSpec extends FieldBinding {
    OpSpec(String name, Class owner, Class type) {
        super(name, owner, type);
    }
}
