package app.codec;

public class FontException extends Exception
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
