package app.render;

class ParseState {
    AttrSpec first = new AttrSpec();
    AttrSpec second = new AttrSpec();
    ParseState parent;

    ParseState(String contextId, String offset) {
        first.value = contextId;
        second.value = offset;
    }
}
