package app.render;

import app.parse.SourceSpan;

/**
 * A string value together with its source range
 */
class AttrSpec {
    String value;
    SourceSpan range;

    AttrSpec() {}

    AttrSpec(AttrSpec proto) {
        this.value = proto.value;
        // A null range stays null; any other range is rebuilt with the SourceSpan copy
        // constructor.
        this.range = proto.range == null ? null : new SourceSpan(proto.range);
    }
}
