/*
 * Holds a context id and offset, linked to its enclosing state through parent.
 */
package app.render;

class ParseState {
    NameSpan first = new NameSpan();
    AttrSpec second = new AttrSpec();
    ParseState parent;

    ParseState(String contextId, String offset) {
        first.first = contextId;
        second.value = offset;
    }
}
