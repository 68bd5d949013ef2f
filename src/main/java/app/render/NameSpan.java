package app.render;

import app.parse.SourceSpan;

/**
 * A tag or attribute name together with its source range
 */
class NameSpan {
    String first;
    SourceSpan second;

    NameSpan() {}

    NameSpan(NameSpan proto) {
        this.first = proto.first;
        this.second = proto.second == null ? null : new SourceSpan(proto.second);
    }
}
