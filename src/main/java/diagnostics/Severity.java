/*
 * Severity levels, where DiagnosticImpl treats only ERROR and FATAL as errors.
 */
package diagnostics;

public enum Severity {

    IGNORE,

    WARNING,

    ERROR,

    FATAL,

}
