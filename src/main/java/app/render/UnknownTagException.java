/*
 * A tag parse error that carries the XmlTagType involved, alongside the name, kind and span it
 * inherits.
 */
package app.render;

import app.parse.Span;

public class UnknownTagException extends TagParseException {
    private final XmlTagType tagType;

    public UnknownTagException(String tagName, TagKind k, XmlTagType tagType, Span src) {
        super(tagName, k, src);
        this.tagType = tagType;
    }

    public XmlTagType getTagType() {
        return tagType;
    }
}
