/*
 * Unchecked exception wrapping a diagnostic, with its message text followed by " at line:column".
 */
package diagnostics;

public class DiagnosticException extends RuntimeException {

    private final Diagnostic stack;

    public DiagnosticException (Diagnostic stack) {
        super(stack.getMessage() + " at " + stack.getLine() + ":" + stack.getColumn());
        this.stack = stack;
    }

}
