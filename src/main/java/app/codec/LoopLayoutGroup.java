/*
 * Lays out a loop layout by walking every combination of every row rather than only the current
 * one, restoring the context's level after each emitter, trimming each emitter's nodes after
 * emission and ORing a four-bit mask into the step pattern.
 */
package app.codec;

import layout.Layout;

class LoopLayoutGroup extends LayoutGroup {
    /**
     * Must fit in the low four bits, where it is ORed with the step pattern.
     */
    int mask;

    LoopLayoutGroup(int index, Layout group) {
        super(index, group);
    }

    @Override
    void layoutRow(ScopeFrame frame, int offset, BlockEmitter current, LayoutContext ctx) {
        do {
            while (nextStep()) {
                BlockEmitter child = createNode(frame, current, ctx);
                emitItems(frame, child, ctx);
                ctx.reset();
            }
        } while (nextGroup());
    }

    @Override
    protected void emitItems(ScopeFrame frame, BlockEmitter emitter, LayoutContext ctx) {
        super.emitItems(frame, emitter, ctx);

        emitter.truncate(emitter.nodes.size() - emitter.offsetValue() - 1);
        emitter.nodeAt(2).markDone();
    }

    @Override
    int currentOffset() {
        assert (mask & ~0xf) == 0;
        return super.currentOffset() | mask;
    }
}
