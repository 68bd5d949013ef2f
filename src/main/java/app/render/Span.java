/*
 * Pairs a start position with an optional end position. The one-argument constructor leaves end
 * null.
 */
package app.render;

import app.parse.SourceSpan;

class Span {

    final SourceSpan start;
    final SourceSpan end;

    Span(SourceSpan position) {
        this(position, null);
    }

    Span(SourceSpan start1, SourceSpan end1) {
        start = start1;
        end = end1;
    }
}
