/*
 * Exception carrying a name that is already taken, thrown by EnumType.addConstant.
 */
package expr;

public class DuplicateNameException extends ExpressionException {
    private final String name;

    public DuplicateNameException(String name) {
        this.name = name;
    }
}
