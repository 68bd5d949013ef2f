/*
 * Exception carrying a name that could not be found.
 */
package expr;

public class UnknownNameException extends ExpressionException {
    private final String name;

    public UnknownNameException(String name) {
        this.name = name;
    }
}
