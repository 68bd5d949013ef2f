/*
 * Configuration error raised while loading. Its three constructors pass no arguments, a message or
 * a cause straight to ConfigException.
 */
package errors;

import configtool.ConfigException;

public class LoadException extends ConfigException {

    public LoadException() {
        super();
    }

    public LoadException(String message) {
        super(message);
    }

    public LoadException(Throwable cause) {
        super(cause);
    }
}
