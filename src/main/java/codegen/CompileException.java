package codegen;

/**
 * Thrown when the flow cannot be lowered into a program.
 */
public class CompileException extends Exception {

    public CompileException() {
        super();
    }

    public CompileException(Throwable cause) {
        super(cause);
    }
}
