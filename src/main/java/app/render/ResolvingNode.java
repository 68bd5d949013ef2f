/*
 * Scope for the members of a repeated field. A name this scope does not hold is resolved from the
 * field, cast to Layout, and created in this scope, so later lookups find it directly. Both lookup
 * methods go through lookup2.
 */
package app.render;

import app.workflow.FieldReferenceException;
import app.workflow.LoopValue;
import expr.Symbol;
import layout.FieldInfo;
import layout.Layout;

class ResolvingNode extends RenderContext {

    final FieldInfo node;
    final Resolver owner;

    ResolvingNode(Resolver owner1, FieldInfo node1)
    {
        owner = owner1;
        node = node1;
    }

    @Override
    public LoopValue lookup2(String name) {
        try {
            return (LoopValue) super.lookup(name);
        }
        catch (FieldReferenceException ignore) {
            return owner.resolve(this, (Layout) node, name);
        }
    }

    @Override
    public Symbol lookup(String name) {
        return lookup2(name);
    }
}
