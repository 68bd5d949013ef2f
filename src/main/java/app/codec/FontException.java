package app.codec;

/**
 * Unchecked, so callers do not have to catch or declare it.
 */
public class FontException extends RuntimeException
{
    public FontException() {
    }

    public FontException(String message) {
        super(message);
    }

    public FontException(Throwable cause) {
        super(cause);
    }
}
