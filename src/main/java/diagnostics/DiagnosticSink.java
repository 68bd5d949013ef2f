/*
 * Destination that receives each finished diagnostic together with its source text.
 */
package diagnostics;

public interface DiagnosticSink {

    void emit (Diagnostic diagnostic, CharSequence source);

}
