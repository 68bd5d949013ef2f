package app.render;

class TagSpec {
    AttrSpec start;
    AttrSpec end;
    TagKind kind;

    TagSpec() {
        this.start = new AttrSpec();
        this.end = new AttrSpec();
    }

    TagSpec(TagSpec proto) {
        this.start = new AttrSpec(proto.start);
        this.end = new AttrSpec(proto.end);
        this.kind = proto.kind;
    }
}
