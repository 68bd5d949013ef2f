/*
 * Read-only view of a reported message: its text, span, line, column and error flag.
 */
package diagnostics;

import app.parse.Span;

public interface Diagnostic {

    int getColumn ();

    int getLine ();

    Span getSource ();


    String getMessage ();

    boolean isError ();

}
