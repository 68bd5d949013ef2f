package cmdline;

public class ConfigurationException extends RuntimeException {
}
