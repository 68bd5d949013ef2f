package codegen;

/**
 * Thrown when the flow cannot be lowered into a program. The lowering passes
 * throw it from visitor methods (through {@code @SneakyThrows}), and
 * {@code PlanDispatcher} catches its {@code RestartSignal} around such a call,
 * so it is unchecked.
 */
public class CompileException extends RuntimeException {

    public CompileException() {
        super();
    }

    public CompileException(Throwable cause) {
        super(cause);
    }
}
