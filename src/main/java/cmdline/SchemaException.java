package cmdline;

public class SchemaException extends Exception {
}
