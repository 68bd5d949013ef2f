package app.render;

/**
 * Separates attributes, open tags and close tags; XmlTagType.EOF has no kind.
 */
public enum TagKind {
    /** Attribute */
    ATTR,
    /** Element open tag */
    OPEN_TAG,
    /** Element close tag */
    CLOSE_TAG
}
