/*
 * Entry points for reporting warnings, errors, notes, fatal problems and bare locations against a
 * source span.
 */
package diagnostics;

import app.parse.Span;

public interface Reporter {

    void reportWarning (String what, Span source);

    void reportError (String what, Span source);

    void reportNote (String what, Span source);

    void reportLocation (Span source);

    void reportFatal (String what, Span source);

}
