/*
 * Keeps one source text with its identifiers and enclosing source, plus line data built once at
 * construction.
 */
package app.render;

import linemap.LineOffsets;

class SourceText {
    final String systemId;
    final String publicId;
    final CharSequence text;
    final LineOffsets lineBreaks = new LineOffsets();
    final SourceText parent;

    SourceText(String systemId, String publicId, CharSequence text, SourceText parent)
    {
        this.systemId = systemId;
        this.publicId = publicId;
        this.text = text;
        this.parent = parent;
        // A single pass hands the index of every newline character to addLineStart.
        for (int i = 0; i < this.text.length(); i++) {
            if (this.text.charAt(i) == '\n') {
                this.lineBreaks.addLineStart(i);
            }
        }
    }
}
