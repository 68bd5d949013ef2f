package app.render;

import app.parse.SourceSpan;
import app.workflow.ItemRef;

/**
 * An item declared in a node's element, with the range of its declaration
 * and the range of its value text (null when it has none)
 */
class ChildEntry {
    final ItemRef item;
    final SourceSpan span;
    final SourceSpan valueSpan;

    ChildEntry(ItemRef item, SourceSpan span, SourceSpan valueSpan) {
        this.item = item;
        this.span = span;
        this.valueSpan = valueSpan;
    }
}
