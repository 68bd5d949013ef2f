/*
 * Splits a layout's fields into rows, each closed by its fourth optional field, then walks every
 * presence combination of a row's optional fields, creating one BlockEmitter per combination and
 * filling it with items or placeholders. layoutRow drives this through nextStep, createNode and
 * emitItems, recursing into child groups for sequence and group fields. measure later walks the
 * emitters registered in the LayoutContext row by row, summing widths and copying the chosen
 * emitter's last-node width onto others that disagree. groupIndex, groupSize and step are the
 * iteration state, and reset rewinds them to the first row.
 */
package app.codec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import layout.FieldInfo;
import layout.Layout;
import layout.ScalarFieldInfo;

class LayoutGroup {
    private final int index;
    private final Layout group;

    /**
     * Indexed by the emitter's lastIndex when a sequence or group field is laid out, so its order
     * must match the order those fields are reached.
     */
    final List children = new ArrayList();

    /**
     * Parallel to rows: tails.get(i) holds the optional fields of rows.get(i).
     */
    private final List tails = new ArrayList();
    private final List rows = new ArrayList();
    /**
     * Total number of optional fields; groupCount is the number of rows of up to four optionals.
     */
    private final int itemCount;
    private final int groupCount;

    private int groupIndex;
    private int groupSize;
    /**
     * -1 before the first nextStep of a row, then 0 up to 2^groupSize - 1.
     */
    private int step;

    LayoutGroup(int index, Layout group) {
        this.index = index;
        this.group = group;

        // Fields are split into rows holding at most four optional fields each.
        List row = new ArrayList();
        List tail = new ArrayList();
        int tailCount = 0;

        List entries = group.getFields();
        for (int i = 0; i < entries.size(); i++) {
            FieldInfo entry = (FieldInfo) entries.get(i);
            row.add(entry);
            if (entry.isOptional()) {
                tail.add(entry);
                tailCount++;
                // Example: fields r1, o1, o2, r2, o3, o4, r3 close the first row right after o4,
                // leaving r3 to start the next row.
                if (tail.size() == 4) {
                    rows.add(row);
                    tails.add(tail);
                    row = new ArrayList();
                    tail = new ArrayList();
                }
            }
        }
        // fields after a last row of four optional fields belong to that row
        if (tail.isEmpty() && !tails.isEmpty()) {
            // The previous row's fields go in front of the leftover required ones, so those
            // leftovers join the last full row. With no optional fields at all, tails is empty and
            // one row holds every field with an empty tail.
            row.addAll(0, (List) rows.remove(rows.size() - 1));
            tail = (List) tails.remove(tails.size() - 1);
        }
        rows.add(row);
        tails.add(tail);

        this.itemCount = tailCount;
        // Ceiling of tailCount / 4, but at least 1: 9 optionals give 3 rows, 8 give 2, none give
        // 1.
        this.groupCount = Math.max(1, (tailCount + 4 - 1) / 4);
        reset();
    }

    boolean isFirst() {
        return groupIndex == 0;
    }

    boolean isLast() {
        return groupIndex == groupCount - 1;
    }

    /**
     * The frame entry whose instruction is in the selected row ends the count without being
     * counted, so parentOffset is the number of entries before the first match, or all of them if
     * none match. The new emitter is registered in ctx so measure can find it later.
     */
    BlockEmitter createNode(ScopeFrame frame, BlockEmitter parent, LayoutContext ctx) {
        int parentOffset = 0;
        List selected = (List) rows.get(groupIndex);
        // Counts the leading frame entries that are not part of the current row.
        Iterator iterator = frame.entries.iterator();
        while (iterator.hasNext() && !selected.contains(((ScopeEntry) iterator.next()).instruction)) {
            parentOffset++;
        }

        int start;
        if (frame.owner.isRepeated()) {
            // Repeated owners start from the step's presence bit pattern; others continue from the
            // parent's span.
            start = currentOffset();
        } else {
            start = parent.span;
        }

        BlockEmitter child = new BlockEmitter(index, frame.owner, parent, start, groupIndex, selected, (List) tails.get(groupIndex), parentOffset);
        ctx.addEntry(child);
        return child;
    }

    /**
     * For a repeated owner, the current node is closed and the emitter incremented before the
     * combinations, then advanced once afterwards with its last node marked as trailer. This
     * group's own step only rewinds through reset, which a parent's nextStep performs for
     * non-repeated children.
     */
    void layoutRow(ScopeFrame frame, int offset, BlockEmitter current, LayoutContext ctx) {
        if (frame.owner.isRepeated()) {
            current.closeNode(-1);
            current.increment();
        }

        while (nextStep()) {
            BlockEmitter child = createNode(frame, current, ctx);
            emitItems(frame, child, ctx);
        }

        if (frame.owner.isRepeated()) {
            current.advance(1);
            current.nodeAt(-1).markTrailer();
        }
    }

    /**
     * Params are matched against frame entries starting at emitter.limit, and an entry is consumed
     * only when its instruction is the very same field object, so both must come in the same
     * order. A matched optional field is emitted with skipBits when the emitter lacks its
     * instruction; an unmatched required field, or an unmatched optional the emitter has, gets a
     * placeholder; an unmatched optional it lacks is dropped.
     */
    protected void emitItems(ScopeFrame frame, BlockEmitter emitter, LayoutContext ctx) {
        int frameIndex = emitter.limit;
        for (int i = 0; i < emitter.params.size(); i++) {
            FieldInfo field = (FieldInfo) emitter.params.get(i);
            ScopeEntry entry = null;
            if (frame != null && frameIndex < frame.entries.size()) {
                ScopeEntry candidate = (ScopeEntry) frame.entries.get(frameIndex);
                if (candidate.instruction == field) {
                    entry = candidate;
                }
            }

            if (entry != null) {
                if (field.isOptional()) {
                    emitItem(entry, emitter, !emitter.hasInstruction(field), ctx);
                } else {
                    emitItem(entry, emitter, false, ctx);
                }
                frameIndex++;
            } else if (field.isOptional()) {
                if (emitter.hasInstruction(field)) {
                    emitPlaceholder(field, emitter, ctx);
                }
            } else {
                emitPlaceholder(field, emitter, ctx);
            }
        }
    }

    /**
     * Example: with 9 optionals, moving to groupIndex 2 gives groupSize min(9 - 8, 4) = 1, so that
     * row has two steps.
     */
    boolean nextGroup() {
        if (isLast()) {
            return false;
        }
        groupIndex += 1;
        step = -1;
        groupSize = Math.max(0, Math.min(itemCount - groupIndex * 4, 4));
        assert groupSize >= 0;
        return true;
    }

    // Steps through every presence combination of the current row's optional fields.
    boolean nextStep() {
        // groupSize 3 allows steps 0 to 7; groupSize 0 allows only step 0.
        if (step == (1 << groupSize) - 1) {
            return false;
        }
        step += 1;
        // Non-repeated children restart their own iteration for each new combination, while
        // repeated children keep their position.
        for (int i = 0; i < children.size(); i++) {
            LayoutGroup child = (LayoutGroup) children.get(i);
            if (!child.group.isRepeated()) {
                child.reset();
            }
        }
        return true;
    }

    /**
     * Returns the width consumed from offset across all rows. Each row's chosen emitter is
     * measured, and every other emitter for that row whose measured width differs gets its last
     * node's width copied from the chosen one. With children, a row is measured as a leading part
     * before the first child range, then one range per child followed by that child's own measure,
     * then the widest trailing range. Every row must have at least one registered emitter.
     */
    int measure(int offset, LayoutContext ctx) {
        int start = offset;
        List loopCandidates = null;
        BlockEmitter loopHeader = null;
        BlockEmitter loopTail = null;

        for (int row = 0; row < groupCount; row++) {
            BlockEmitter current = ctx.findEarliest(group, row);
            List allForIndex = ctx.findEntries(this.group, row);

            if (current.hasFlag(LoopMarker.LOOP_HEADER)) {
                loopHeader = current;
            }
            if (current.hasFlag(LoopMarker.LOOP_TRAILER)) {
                loopTail = current;
                loopCandidates = allForIndex;
            }

            if (children.isEmpty()) {
                int consumed = current.forEachNode(offset, ctx);
                for (int k = 0; k < allForIndex.size(); k++) {
                    BlockEmitter other = (BlockEmitter) allForIndex.get(k);
                    if (other == current) {
                        continue;
                    }
                    assert other.width == current.width;
                    if (consumed != other.forEachNode(offset, ctx)) {
                        other.last().setWidth(current.last().getWidth());
                    }
                }
                offset += consumed;
            } else {
                int cursor = offset;

                // The leading part exists only when the first child range starts after 0; other
                // emitters whose own start is 0 are skipped.
                if (current.startOf(0) > 0) {
                    int consumed = current.forEachNodeIn(offset, 0, current.startOf(0), ctx);
                    for (int k = 0; k < allForIndex.size(); k++) {
                        BlockEmitter other = (BlockEmitter) allForIndex.get(k);
                        assert other.width == current.width;
                        if (other == current || other.startOf(0) <= 0) {
                            continue;
                        }
                        if (consumed != other.forEachNodeIn(offset, 0, other.startOf(0), ctx)) {
                            other.last().setWidth(current.last().getWidth());
                        }
                    }
                    cursor += consumed;
                }

                int end = cursor;
                for (int child = 0; child < children.size(); child++) {
                    int consumed = current.forEachRange(cursor, child, ctx);
                    for (int k = 0; k < allForIndex.size(); k++) {
                        BlockEmitter other = (BlockEmitter) allForIndex.get(k);
                        assert other.width == current.width;
                        if (other == current) {
                            continue;
                        }
                        if (consumed != other.forEachRange(cursor, child, ctx)) {
                            other.last().setWidth(current.last().getWidth());
                        }
                    }

                    // Each child begins after its range, and the child's own measured width
                    // extends end.
                    int nodeStart = end + consumed;
                    end = nodeStart + ((LayoutGroup) children.get(child)).measure(nodeStart, ctx);
                }

                int maxTail = 0;
                for (int k = 0; k < allForIndex.size(); k++) {
                    BlockEmitter other = (BlockEmitter) allForIndex.get(k);
                    // Only emitters with exactly one more range than children have a tail range;
                    // the widest such tail decides where the row ends.
                    if (other.size() > children.size()) {
                        assert other.size() == children.size() + 1;
                        maxTail = Math.max(maxTail, other.forEachRange(end, children.size(), ctx));
                    }
                }
                offset = end + maxTail;
            }

            // Points every emitter's loopHead at the row's last position, offset - 1.
            if (current.hasFlag(LoopMarker.LOOP_PRE_HEADER)) {
                for (int k = 0; k < allForIndex.size(); k++) {
                    BlockEmitter other = (BlockEmitter) allForIndex.get(k);
                    other.loopHead.setOffset(offset - 1);
                }
            }
        }

        // A trailer row requires that a header row was seen earlier in this call. Each candidate's
        // loopTail takes as width the header value of the header emitter's first node, and as
        // offset its own header value plus one.
        if (loopTail != null) {
            for (int i = 0; i < loopCandidates.size(); i++) {
                BlockEmitter other = (BlockEmitter) loopCandidates.get(i);
                other.loopTail.setWidth(((NodeState) loopHeader.nodes.get(0)).getHeader());
                other.loopTail.setOffset(other.loopTail.getHeader() + 1);
            }
        }

        return offset - start;
    }

    // Bit pattern of the current step, left-aligned within four bits.
    int currentOffset() {
        assert step >= 0 && step < (1 << groupSize);
        return ((1 << groupSize) - 1 - step) << (4 - groupSize);
    }

    /**
     * Primitive fields that are not omitted are placed, and the emitter is incremented only when
     * skipBits is false; sequence and group fields must never be skipped.
     */
    private void emitItem(ScopeEntry entry, BlockEmitter current, boolean skipBits, LayoutContext ctx) {
        switch (entry.instruction.getKind()) {
            case SEQUENCE:
            case GROUP:
                assert !skipBits;
                LayoutGroup childGroup = (LayoutGroup) children.get(current.lastIndex());
                childGroup.layoutRow(entry.frame, entry.endOffset, current, ctx);
                break;
            case PRIMITIVE:
                ScalarFieldInfo field = (ScalarFieldInfo) entry.instruction;
                if (!field.isOmitted()) {
                    current.placeInstruction(0, entry.startOffset, entry.endOffset, field, entry.bundle.getType(), entry.flag, skipBits, ctx);
                    if (!skipBits) {
                        current.increment();
                    }
                }
                break;
        }
    }

    void reset() {
        // Optional-field count of the first row, capped at 4.
        groupSize = Math.min(itemCount, 4);
        groupIndex = 0;
        step = -1;
    }

    /**
     * Omitted fields leave no trace; otherwise a field needing alignment aligns the loop first,
     * and the emitter's version is then increased.
     */
    private void emitPlaceholder(FieldInfo ins, BlockEmitter current, LayoutContext ctx) {
        ScalarFieldInfo field = (ScalarFieldInfo) ins;
        if (field.isOmitted()) {
            return;
        }
        if (field.requiresAlignment()) {
            current.alignLoop(0);
        }
        current.increaseVersion();
    }
}
