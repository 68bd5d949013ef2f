/*
 * A load error naming a tag or attribute and its kind, carrying the source span where the problem
 * was found.
 */
package app.render;

import app.parse.Span;
import errors.LoadException;

public class TagParseException extends LoadException {

    /**
     * For OPEN_TAG and the name map, the message is open tag 'map'; CLOSE_TAG gives close tag
     * 'map'.
     */
    private static String describe(String tagName, TagKind k) {
        return (k == TagKind.ATTR ? "attribute '" :
                (k == TagKind.OPEN_TAG ? "open" : "close"))
                + " tag '" + tagName + "'";
    }

    private final String tagName;
    private final TagKind kind;
    private final Span location;

    public TagParseException(String tagName, TagKind k, Span src)
    {
        super(describe(tagName, k));
        this.tagName = tagName;
        this.kind = k;
        this.location = src;
    }

    public Span getLocation() {
        return location;
    }

    public String getTagName() {
        return tagName;
    }

    public TagKind getKind() {
        return kind;
    }

}
