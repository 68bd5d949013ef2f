package expr;

/** Base class of the checked exceptions raised while working with expressions,
 * such as {@link EvaluationException}.
 */
public class ExpressionException extends Exception {
    /** A blank exception. */
    public ExpressionException() {
    }

    /** Describes the type of exception. */
    public ExpressionException(String message) {
        // Extends Exception, so it and its subclasses are checked and must be caught or declared.
        super(message);
    }

    /** The cause of the error. */
    public ExpressionException(Throwable cause) {
        super(cause);
    }
}
