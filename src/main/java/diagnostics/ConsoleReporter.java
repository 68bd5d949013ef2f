/*
 * Sink that prints each diagnostic to standard error as a numbered block between separator lines.
 * Each block holds a header, the source rows the span covers with a caret underline, and the
 * message. It counts emitted errors and warnings so printSummary can pick a pattern; these counts
 * are separate from AbstractReporter's.
 */
package diagnostics;

import app.parse.Span;

public class ConsoleReporter implements DiagnosticSink {

    private final boolean disabled = false;

    ////////////////////////////////////////////////////////////////
    //                      Instance Fields                       //
    ////////////////////////////////////////////////////////////////

    private int errors;

    private int count;

    private int warnings;

    private void flushErrors() {
        System.err.flush();
    }

    public int getErrorCount() {
        return errors;
    }

    // Renders the source lines covered by the span, underlined with carets
    private String formatSource (
        Diagnostic diagnostic, CharSequence source
    ) {
        Span span = diagnostic.getSource();
        int begin = span.start(), finish = span.end();
        int line  = diagnostic.getLine();

        // An inverted span, a span with both ends negative, or empty source gives the bundle's
        // empty excerpt.
        if (begin > finish
            || begin < 0 && finish < 0
            || source.length() == 0) {

            return Messages.formatEmpty();
        }

        StringBuilder sb = new StringBuilder();
        sb.append (' ').append (Messages.formatIndex (line));
        sb.append ('\n');
        sb.append ('\t');
        int source_len = source.length();
        // The start is clamped to the last character and walked back to its row start. The end
        // becomes finish - 1, clamped the same way, and is walked forward to just before the next
        // newline.
        int row_begin  = begin >= source_len ? source_len - 1 : begin;

        while (row_begin > 0 && source.charAt (row_begin - 1) != '\n') { row_begin--; }
        int row_end = finish >= source_len ? source_len - 1 : finish - 1;

        while (row_end + 1 < source_len && source.charAt (row_end + 1) != '\n') { row_end++; }
        StringBuilder pad = new StringBuilder (16);
        char whitespace;

        // Leading blanks of the first row are dropped and saved in pad so that later rows with the
        // same indent can be aligned. Trailing blanks of the last row are trimmed.
        while ((whitespace = source.charAt (row_begin)) == ' '
            || whitespace == '\t') {

            row_begin++;
            pad.append (whitespace);
        }

        while ((whitespace = source.charAt (row_end)) == ' '
            || whitespace == '\t') {

            row_end--;
        }

        boolean multiLine = false;
        int maxOfLine     = -1;
        int lineBeginTmp  = row_begin;
        int i             = row_begin;

        // Copies the rows, replacing a shared indent after each newline with a tab. maxOfLine
        // records the longest completed row, measured without its newline.
        while (i <= row_end) {
            sb.append (source.charAt (i));

            if (source.charAt (i) == '\n') {
                multiLine   = true;
                maxOfLine   = Math.max (maxOfLine, i - lineBeginTmp);
                i++;

                if (matchesAt (source, i, pad)) {
                    i += pad.length();
                    sb.append ('\t');
                }
                lineBeginTmp = i;
            } else {
                i++;
            }
        }

        sb.append ('\n');
        sb.append ('\t');
        int l = row_begin;

        // Pads to begin, keeping tabs so carets align under tab-indented text. maxOfLine shrinks
        // by the same offset.
        while (l < begin) {
            sb.append (source.charAt (l) == '\t' ? '\t' : ' ');
            maxOfLine--;
            l++;
        }

        // A multi-line span is underlined to the longest row less the offset, and a single-line
        // span from begin to finish, with at least one caret. Example: "let x = 1;" with span 4..5
        // gives four spaces, then one caret.
        int colLength = multiLine ? maxOfLine
                                  : (finish >= source_len ? source_len : finish) - begin;

        colLength = colLength >= 1 ? colLength : 1;
        for (int col = 0; col < colLength; col++) { sb.append ('^'); }
        return sb.toString();
    }

    private void print (String string) {
        System.err.print (string);
    }

    private void println (String string) {
        System.err.println (string);
    }

    /**
     * An index past the end counts as a mismatch, and an empty substring always matches.
     */
    private boolean matchesAt (CharSequence string,
        int index, CharSequence substring
    ) {
        for (int i = 0, l = index; i < substring.length(); i++, l++) {
            if (l >= string.length()
            || string.charAt (l) != substring.charAt (i)) {

                return false;
            }
        }

        return true;
    }

    @Override
    public void emit (
        Diagnostic diagnostic, CharSequence source
    ) {
        String sourceText = formatSource (diagnostic, source);

        if (disabled) return;
        // Only the first block gets an opening separator; each block's closing one also opens the
        // next.
        if (count == 0) { println ("----------"); }
        print (diagnostic.isError()
            ? Messages.formatLabeled (count + 1, diagnostic.getSource().name())
            : Messages.formatEntry (count + 1, diagnostic.getSource().name())
        );

        println (sourceText);
        println (diagnostic.getMessage());
        println ("----------");
        flushErrors();

        if (diagnostic.isError()) errors++;
        else warnings++;

        count++;
    }

    /**
     * Example: 2 errors and 3 warnings give formatRange(5, formatCount(2), formatOrdinalCount(3)).
     * A single diagnostic uses formatName instead.
     */
    public void printSummary () {
        if (count == 1) {
            print (Messages.formatName (
                errors == 1 ? Messages.formatNone()
                            : Messages.formatUnknown()
            ));
        } else {
            String errorString = null, and = null;
            if (errors > 0)
                errorString = errors == 1 ? Messages.formatNone()
                                          : Messages.formatCount (errors);

            if (warnings > 0)
                and = warnings == 1 ? Messages.formatUnknown()
                                    : Messages.formatOrdinalCount (warnings);


            if (errorString == null)
                print (Messages.formatCountOf (count, and));
            else if (and == null)
                print (Messages.formatCountOf (count, errorString));
            else print (Messages.formatRange (count, errorString, and));
        }

        print ("\n");
    }

}
