/*
 * Pulls tokens from an XML template one at a time, filling a caller-supplied TagSpec with the tag
 * name, kind, text and source spans. A start tag returns an open token that carries its trimmed
 * text, and later calls return each of that tag's attributes as ATTR tokens before the reader
 * moves on. End tags give close tokens, and the end of input gives EOF. Source spans are found by
 * scanning the raw text of the current SourceText scope between the stream reader's character
 * offsets. Stream errors are reported with a span and rethrown as LoadException.
 */
package app.render;

import com.ctc.wstx.exc.WstxException;
import com.ctc.wstx.sr.BasicStreamReader;
import com.ctc.wstx.stax.WstxInputFactory;
import app.diagnostics.MessageReporter;
import app.parse.SourceSpan;
import app.parse.Span;
import app.text.CharSequenceReader;
import errors.LoadException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

public class XmlTemplateReader {
    public XmlTemplateReader(String uri, CharSequence source, MessageReporter el) throws XMLStreamException {
        errors = el;
        final WstxInputFactory factory = new WstxInputFactory();
        factory.setXMLResolver(new ExternalEntityResolver(this));
        reader = (BasicStreamReader) factory.createXMLStreamReader(uri, new CharSequenceReader(source));
        pushScope(uri, uri, source);
    }

    public XmlTagType nextToken(TagSpec tag) throws LoadException {
        try {
            // Pending attributes of the last start tag are returned first, one per call, in
            // document order, each with its value trimmed.
            if (attribute != null) {
                tag.kind = TagKind.ATTR;
                tag.start.first = attribute.first.first;
                tag.start.second = attribute.first.second;
                tag.end.value = attribute.second.value.trim();
                tag.end.range = attribute.second.range;
                attribute = attribute.parent;
                return XmlTagType.lookup(tag.start.first, tag.kind);
            }

            XmlTagType type;

            // Null marks that no text has been collected yet for this element.
            tag.end.value = null;
            // Events other than element starts, element ends and document end are skipped until
            // one of those arrives or the input runs out.
            for (; ; advance()) {
                switch (reader.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        verifyClose();
                        assert (attribute == null);
                        if (reader.getAttributeCount() > 0) {
                            readAttributes();
                        }
                        type = makeToken(tag, false);
                        if (hasMore()) {
                            advance();
                            boolean cdata = false;
                            // Collects text up to the first child tag or end tag, skipping
                            // comments; that stopping event stays current, so the next call
                            // returns it.
                            do {
                                int peek = reader.getEventType();
                                switch (peek) {
                                    case XMLStreamConstants.CHARACTERS:
                                        // Once CDATA text has been seen, plain character events
                                        // are skipped without being added to the value.
                                        if (cdata) {
                                            advance();
                                            break;
                                        }
                                    // Fall through: Handle as regular text when not CDATA
                                    case XMLStreamConstants.CDATA: {
                                        final String text = reader.getText().trim();
                                        if (!text.isEmpty()) {
                                            if (!cdata) {
                                                // cdata becomes true with the first non-empty CDATA
                                                // block and then stays true.
                                                cdata = peek == XMLStreamConstants.CDATA;
                                            }
                                            if (tag.end.value == null) {
                                                // First text block: record its value and span
                                                tag.end.value = text;
                                                readText(tag, cdata);
                                            } else {
                                                // Further text blocks extend the value and span
                                                tag.end.value = new StringBuilder().append(tag.end.value).append(
                                                    text).toString();
                                                readTail(tag, cdata);
                                            }
                                        }
                                        advance();
                                        break;
                                    }
                                    case XMLStreamConstants.COMMENT:
                                        advance();
                                        break;

                                    default:
                                        return type;
                                }
                            } while (hasMore());
                        }
                        return type;

                    case XMLStreamConstants.END_ELEMENT:
                        attribute = null;
                        type = makeToken(tag, true);
                        if (hasMore()) {
                            advance();
                        }
                        return type;

                    case XMLStreamConstants.END_DOCUMENT:
                        // The reader is closed at document end; the loop then exits when hasMore
                        // reports that nothing is left.
                        reader.close();
                        break;

                    default:
                        break;
                }
                if (!hasMore()) {
                    break;
                }
            }
            // A null name in tag.start is how the caller can tell the EOF token apart.
            tag.start.first = null;
            return XmlTagType.EOF;
        } catch (WstxException ex) {
            final int offs = ex.getLocation().getCharacterOffset();
            // Woodstox exceptions carry a character offset, so only the first line of the message
            // is reported, with a one-character span at that offset.
            errors.reportError(ex.getMessage().split("[\\n\\r]+")[0], (Span) span(offs, offs + 1));
            throw new LoadException(ex);
        } catch (XMLStreamException ex) {
            String[] parts = ex.getMessage().split("[\\n\\r]+");
            // Other stream errors are reported against the span of the current event, again using
            // only the first line of the message.
            errors.reportOverflow(parts[0], currentSpan());
            throw new LoadException(ex);
        }
    }

    private void popScope() {
        scope = scope.parent;
    }

    void pushScope(String name, String uri, CharSequence text) {
        scope = new SourceText(name, uri, text, scope);
    }

    private void readText(final TagSpec tag, final boolean cdata) {
        int start;
        int end;
        assert (tag.end.value != null);
        if (cdata) {
            // For CDATA, the span starts after the "<![CDATA[" marker and ends at the "]]>" found
            // by scanning from just before the event's end. If the event covers 10..25 with "]]>"
            // at 22, the span is 19..22. Plain text ends at the next "<".
            start = startOffset() + "<![CDATA[".length();
            end = findMatch("]]>", endOffset() - "]]>".length(),
                            scope.text.length());
        } else {
            start = startOffset();
            end = findMatch("<", endOffset() - 1, scope.text.length());
        }

        tag.end.range = span(start, end);
    }

    private void readTail(TagSpec tag, boolean cdata) {
        assert (tag.end.value != null);

        int endOffset;

        if (cdata) {
            endOffset = findMatch("]]>", endOffset() - "]]>".length(),
                                  scope.text.length());
        } else {
            endOffset = findMatch("<", endOffset() - 1, scope.text.length());
        }

        // Extends the first block's span to the end of this block, so the range covers all the
        // blocks together with anything between them.
        tag.end.range = tag.end.range.withEnd(endOffset);
    }

    private void readAttribute(final ParseState current) {
        final int soffs = startOffset();
        final int eoffs = endOffset();

        // Locates the name in the start tag's raw text, skips "=" and whitespace to the opening
        // quote, and ends the value span at the next matching quote. In <t a = "xy"> the name is
        // at 3, "=" at 5, the quote at 7, and the value span is 8..10.
        final int start = findMatch(current.first.first, soffs, eoffs);
        final int end = start + current.first.first.length();

        current.first.second = span(start, end);

        int pos = findMatch("=", end, eoffs) + 1;

        while (Character.isWhitespace(scope.text.charAt(pos))) {
            pos += 1;
        }

        // Any character other than a double quote at this position is treated as a single quote.
        final String quote = scope.text.charAt(pos) == '"' ? "\"" : "'";

        final int begin = pos + 1;
        final int fin = findMatch(quote, begin, eoffs);

        current.second.range = span(begin, fin);
    }

    /**
     * Scans for search within [offset, limit) and returns the start of the match, or -1 if there
     * is none. A negative offset is returned unchanged, so a failed endOffset stays negative. A
     * match cut off by limit still counts, because the inner loop stops at limit without finding a
     * mismatch.
     */
    private int findMatch(String search, int offset, int limit) {
        if (offset < 0) {
            return offset;
        }

        int pos = offset;

        outer:
        while (pos < limit) {
            if (search.charAt(0) == scope.text.charAt(pos)) {
                final int offs = pos++;
                for (int i = 1; i < search.length() && pos < limit; ++i) {
                    if (search.charAt(i) != scope.text.charAt(pos++)) {
                        continue outer;
                    }
                }
                return offs;
            }
            ++pos;
        }
        return -1;
    }

    private void readAttributes() {
        assert (attribute == null);

        ParseState current, parent;
        // Builds a chain through parent links, so attributes are handed out in document order;
        // each gets its spans filled while the reader is still on the start tag.
        attribute = current = new ParseState(reader.getAttributeLocalName(0), reader.getAttributeValue(0));
        readAttribute(current);

        for (int i = 1, nelem = reader.getAttributeCount(); i < nelem; ++i) {
            current.parent = parent = new ParseState(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
            current = parent;
            readAttribute(current);
        }
    }

    private XmlTagType makeToken(final TagSpec tag, boolean close) {
        tag.start.first = reader.getLocalName();
        tag.start.second = currentSpan();
        // Clearing the range leaves an element without text with no text span.
        tag.end.range = null;
        tag.kind = close ? TagKind.CLOSE_TAG : TagKind.OPEN_TAG;

        return XmlTagType.lookup(tag.start.first, tag.kind);
    }

    final void verifyClose() {
        final String uri = reader.getCurrentInput().getSystemId();

        // When the stream's current system id no longer matches the top scope's id, one scope is
        // popped; the assertion expects one pop to be enough.
        if ((uri == null && scope.systemId != null) || (uri != null && !scope.systemId.equals(uri))) {
            popScope();
        }

        assert ((uri == null || scope.systemId.equals(uri)));
    }

    private int advance() throws XMLStreamException {
        return reader.next();
    }

    private boolean hasMore() throws XMLStreamException {
        return reader.hasNext();
    }

    private int endOffset() {
        try {
            // If the end offset can't be read, this returns -1, which findMatch passes through
            // unchanged.
            return (int) reader.getEndingCharOffset();
        } catch (XMLStreamException ex) {
        }
        return -1;
    }

    private int startOffset() {
        return (int) reader.getStartingCharOffset();
    }

    private SourceSpan span(int start, int end) {
        return new SourceSpan(scope.publicId, scope.text, start, end, scope.lineBreaks);
    }

    private SourceSpan currentSpan() {
        return span(startOffset(), endOffset());
    }

    /**
     * Returns the current scope's public id, not the document text.
     */
    String getText() {
        return scope.publicId;
    }

    /**
     * Head of the pending attribute chain from the last start tag; while it is non-null, nextToken
     * returns attributes before reading further.
     */
    private ParseState attribute;
    private final BasicStreamReader reader;
    private final MessageReporter errors;
    /**
     * Innermost source text; every span is built against this scope.
     */
    private SourceText scope;
}
