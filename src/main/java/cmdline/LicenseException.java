package cmdline;

public class LicenseException extends Exception {
}
