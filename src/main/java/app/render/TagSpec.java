/*
 * Groups a name span, an attribute spec and a kind; copying passes each part through its own copy
 * constructor.
 */
package app.render;

class TagSpec {
    NameSpan start;
    AttrSpec end;
    TagKind kind;

    TagSpec() {
        this.start = new NameSpan();
        this.end = new AttrSpec();
    }

    TagSpec(TagSpec proto) {
        this.start = new NameSpan(proto.start);
        this.end = new AttrSpec(proto.end);
        this.kind = proto.kind;
    }
}
