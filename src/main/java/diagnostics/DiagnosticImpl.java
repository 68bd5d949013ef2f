/*
 * Immutable Diagnostic holding the code, severity, formatted text, raw arguments and span given to
 * it. Line and column are read from the span once, in the constructor.
 */
package diagnostics;

import app.parse.Span;

public class DiagnosticImpl implements Diagnostic {

    private final int code;


    private final Severity severity;


    private final String message;


    private final Object[] args;


    private final Span position;


    private final int line;


    private final int column;


    public DiagnosticImpl (
        int code, Severity severity, String message,
        Object[] assist, Span source
    ) {
        this.code     = code;
        this.severity = severity;
        this.message  = message;
        this.args     = assist;
        this.position = source;
        // The column is whatever the span's lineAt returns for the line just stored.
        this.line     = source.line();
        this.column   = source.lineAt (line);
    }

    @Override public int getColumn () {
        return column;
    }

    @Override public int getLine () {
        return line;
    }

    @Override public Span getSource () {
        return position;
    }

    @Override public String getMessage () {
        return message;
    }

    /**
     * ERROR and FATAL count as errors; WARNING and IGNORE do not.
     */
    @Override public boolean isError () {
        return severity == Severity.ERROR
            || severity == Severity.FATAL;

    }

}
