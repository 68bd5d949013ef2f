package cmdline;

public class SchemaException extends RuntimeException {
}
