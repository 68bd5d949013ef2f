package cmdline;

/**
 * Thrown when the command line does not match the options: the usage is to be printed.
 */
public class UsageException extends Exception {
    public UsageException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
