package cmdline;

public class ConfigurationException extends Exception {
}
