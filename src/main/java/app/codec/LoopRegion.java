/*
 * Lays out a repeating group as a loop. layoutRow emits the pre-header, including the group's
 * count field, into the given emitter. It then walks the group's steps, giving each a child block;
 * the first step adds the header flag and the last writes the trailer. Optional groups get an
 * extra loop mark and version increment at both ends.
 */
package app.codec;

class LoopRegion extends LayoutGroup {

    LoopRegion(int index, layout.Layout layout) {
        super(index, layout);
    }

    @Override
    void layoutRow(ScopeFrame frame, int row, BlockEmitter emitter, LayoutContext context) {
        emitter.addFlags(LoopMarker.LOOP_PRE_HEADER);
        emitter.emitTail(-6);
        emitter.placeInstruction(-6, 0, 1, ((layout.RepeatingField) frame.owner).getCountField(), types.DataType.STREAM_TYPE, marketdata.MdEntryField.UNDEFINED, false, context);
        emitter.increment();
        emitter.nodeAt(-1).setPadding(1);
        emitter.nodeAt(-1).markTrailer();
        // loopHead, and later loopTail, keep the node at pos 0 once the pre-header or trailer is
        // in place.
        emitter.loopHead = emitter.nodeAt(0);
        if(frame.owner.isOptional()) {
            emitter.markLoop(-6);
            emitter.closeNode(-6);
            emitter.increment();
        } else {
            emitter.closeNode(-6);
        }
        emitter.finishBlock(0);
        while (true) {
            if (nextStep()) {
                BlockEmitter block = createNode(frame, emitter, context);
                if (isFirst()) {
                    emitHeader(frame, block, context);
                }
                emitLoopBody(frame, block, context);
                if (isLast()) {
                    emitTrailer(frame, block, context);
                } else {
                    block.resetOffset();
                    block.finishBlock(0);
                    block.resetOffset();
                    block.openNode(-1);
                }
            } else if (!nextGroup()) {
                return;
            }
        }
    }

    private void emitLoopBody(ScopeFrame frame, BlockEmitter emitter, LayoutContext context) {
        emitItems(frame, emitter, context);
    }

    private void emitHeader(ScopeFrame frame, BlockEmitter emitter, LayoutContext context) {
        emitter.addFlags(LoopMarker.LOOP_HEADER);
    }

    private void emitTrailer(ScopeFrame frame, BlockEmitter emitter, LayoutContext context) {
        emitter.addFlags(LoopMarker.LOOP_TRAILER);
        // Grows the block to at least three nodes, or six for optional groups, before the trailer
        // marks relative positions.
        while(emitter.nodes.size() <= 2) {
            emitter.advance(1);
        }
        if(frame.owner.isOptional()) {
            while (emitter.nodes.size() <= 5) {
                emitter.advance(1);
            }
            emitter.markLoop(-5);
            emitter.increment();
        }
        emitter.resetOffset();
        emitter.finishBlock(0);
        // resetOffset runs again because finishBlock may add nodes, and positions -2, -1 and 0
        // must name the final last nodes.
        emitter.resetOffset();
        emitter.nodeAt(-2).markVisited();
        emitter.nodeAt(-1).setPadding(1);
        emitter.nodeAt(-1).markTrailer();
        emitter.loopTail = emitter.nodeAt(0);
    }
}
