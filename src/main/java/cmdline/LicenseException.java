package cmdline;

public class LicenseException extends RuntimeException {
}
