/*
 * Base reporter that turns each warning, error, note, hint, location or fatal request into a
 * numeric code and builds a Diagnostic from it. The subclass picks the severity and the text comes
 * from the message bundle. It counts errors and hands the result to a sink, or throws it as a
 * DiagnosticException when there is no sink. Every public report method funnels through report.
 */
package diagnostics;

import app.parse.Span;

public abstract class AbstractReporter implements Reporter {

    /**
     * Cached decimal strings of message offsets. The static block fills indices 1 to 511 and index
     * 0 stays null, so an offset must lie in that range.
     */
    private static String[] NUMBER_STRINGS = new String [512];

    static {
        for (int i = NUMBER_STRINGS
                    .length; i-- > 1;) { NUMBER_STRINGS[i] = String.valueOf (i); }
    }

    private static final String numberString (int value) {
        return NUMBER_STRINGS[value];
    }

    ////////////////////////////////////////////////////////////////
    //                      Instance Fields                       //
    ////////////////////////////////////////////////////////////////

    private final DiagnosticSink sink;

    /** The number of errors reported so far */
    private int errorCount;

    ////////////////////////////////////////////////////////////////
    //                      Constructor                           //
    ////////////////////////////////////////////////////////////////

    protected AbstractReporter (DiagnosticSink sink) {
        super();

        this.sink = sink;
    }

    public int getErrorCount () {
        return errorCount;
    }

    protected abstract Severity severityFor (int code);

    protected Diagnostic newDiagnostic (
        int code, String what, Span source, Object[] args
    ) {
        Severity severity = severityFor (code);
        return new DiagnosticImpl (code, severity, what, args, source);
    }

    protected String formatMessage (String name, Object... argList) {
        return Messages.formatPattern (name, argList);
    }

    @Override
    public void reportWarning (String name, Span source) {
        report (16777319, source, name);
    }

    @Override
    public void reportError (String what, Span source) {
        report (16777318, source, what);
    }

    /**
     * Returns latest alone when tail is null, otherwise joins the two through the bundle's list
     * patterns.
     */
    protected String join (String tail, String latest) {
        assert (latest != null);
        return tail == null
            ? latest
            : Messages.formatVarargs (tail, latest);
    }

    /**
     * Example: 16777319 masked with 0xffffff gives 103, so the bundle key is "103" and the values
     * fill its pattern.
     */
    protected void report (int code, Span source, Object... values) {
        // The low 24 bits of a code select the message key
        int offset = code & 0xffffff;

        Diagnostic diagnostic = newDiagnostic (
            code, formatMessage (numberString (offset), values),
            source, values
        );

        // The error count rises before the sink call or throw, so it includes diagnostics that end
        // in an exception.
        if (diagnostic.isError()) errorCount++;
        if (sink != null) sink.emit (diagnostic, source.source());
        else throw new DiagnosticException (diagnostic);
    }

    @Override
    public void reportNote (String what, Span source) {
        report (16777316, source, what);
    }

    public void reportHint (String what, Span source) {
        report (16777317, source, what);
    }

    @Override
    public void reportLocation (Span source) {
        report (16777321, source);
    }

    @Override
    public void reportFatal (String what, Span source) {
        report (16777320, source, what);
    }

}
