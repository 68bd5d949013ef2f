package base;

public class CliBase {
}
