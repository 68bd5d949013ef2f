/*
 * Pairs a tag type with a new TagSpec constructed from the one passed in.
 */
package app.render;

class PositionedBinding {

    final XmlTagType owner;
    final TagSpec location;

    PositionedBinding(XmlTagType owner1, TagSpec location1) {
        owner = owner1;
        location = new TagSpec(location1);
    }
}
