/*
 * Holds a target item reference, a handler span and an optional fallback span. The two-argument
 * constructor leaves the fallback null.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ItemRef;

class BindingSpec {
    final ItemRef target;
    final SourceSpan handler;
    final SourceSpan fallback;

    BindingSpec(ItemRef target, SourceSpan handler) {
        this(target, handler, null);
    }

    BindingSpec(ItemRef target, SourceSpan handler, SourceSpan fallback) {
        this.target = target;
        this.handler = handler;
        this.fallback = fallback;
    }
}
