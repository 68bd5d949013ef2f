/*
 * Checked exception for configuration errors, built from a message or a cause.
 */
package configtool;

public class ConfigException extends Exception {
	
	public ConfigException() {
	}

	public ConfigException (String message) {
		super (message);
	}

	public ConfigException(Throwable cause) {
		super (cause);
	}
}
