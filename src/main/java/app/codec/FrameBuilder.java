/*
 * Collects the fields and repeating groups of one block into a tree of ScopeFrame entries, then
 * hands that tree to MicrocodeLayout to build a LayoutContext. addParameter enters a nested frame
 * and popScope leaves it. Every addition and scope change is repeated on the parent builder, so a
 * parent's tree also holds its children's fields. With hasTable, the protocol resolver supplies
 * the block's required tags, and each field found among them records its position and an offset
 * taken from the previous required tag's entry.
 */
package app.codec;

import expr.Symbol;
import layout.FieldInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FrameBuilder {
    final int index;
    final layout.Layout block;
    /**
     * Required tags of the block in order; entries and slots are indexed in parallel with it.
     */
    final int[] counts;
    final layout.ScalarFieldInfo[] entries;
    final int[] slots;
    final ScopeStack scopes = new ScopeStack();
    private final marketdata.ProtocolSpec resolver;
    final boolean hasTable;
    FrameBuilder parent;
    final Map byKey = new HashMap();
    final List<app.workflow.ValueSource> ordered = new ArrayList<>();
    NodeWrapper current;
    int pending;
    int emitted;
    private int insertCount;
    private static final boolean assertionsDisabled = !FieldLayout.class
            .desiredAssertionStatus();

    FrameBuilder(int index, layout.Layout block,
                        marketdata.ProtocolSpec resolver, boolean hasTable) {
        this.index = index;
        this.block = block;
        this.resolver = resolver;
        this.hasTable = hasTable;
        scopes.push(new ScopeFrame(block));
        if (!assertionsDisabled && this.resolver == null)
            throw new AssertionError();
        if (hasTable) {
            counts = this.resolver.requiredTags(((FieldInfo) block).getId(), ((FieldInfo) block).getName());
            entries = new layout.ScalarFieldInfo[counts.length];
            slots = new int[counts.length];
        } else {
            counts = null;
            entries = null;
            slots = null;
        }
    }

    /**
     * Keeps the top frame's entries ordered by getOrder. A key not below the last one is appended;
     * otherwise the entry goes right after the nearest earlier entry with a smaller key, or at the
     * front. Example: orders 1, 3, 5 and key 3 give 1, 3 (new), 3, 5.
     */
    private void insertSorted(ScopeEntry entry) {
        List list = scopes.peek().entries;
        if (!list.isEmpty()) {
            int key = entry.instruction.getOrder();
            if (key < ((ScopeEntry) list.get(list.size() - 1)).instruction.getOrder()) {
                for (int i = list.size() - 2; i >= 0; i--) {
                    if (key > ((ScopeEntry) list.get(i)).instruction.getOrder()) {
                        list.add(i + 1, entry);
                        return;
                    }
                }

                list.add(0, entry);
                return;
            }
        }
        list.add(entry);
    }

    void addInstruction(layout.FieldInfo field, Symbol symbol, int end) {
        // A field already in the current frame is ignored, so it is added and counted once per
        // frame.
        if (findEntry(field) != null)
            return;
        if (hasTable) {
            int startOffset = 0;
            if (field.getId() != null && field instanceof layout.ScalarFieldInfo) {
                int level = codec.IntStack.indexOf(counts, field.getId().intValue());
                search:
                {
                    if (level >= 0) {
                        entries[level] = (layout.ScalarFieldInfo) field;
                        slots[level] = end;
                        // Every required tag after the first continues the start offset from the
                        // current frame's entry for the previous required tag (its start plus
                        // end); if that entry is absent, the offset stays 0.
                        if (level > 0) {
                            int prevTag = counts[level - 1];
                            Iterator iterator = scopes.peek().entries.iterator();
                            ScopeEntry entry;
                            do {
                                if (!iterator.hasNext())
                                    break search;
                                entry = (ScopeEntry) iterator.next();
                                if (!assertionsDisabled
                                        && entry.instruction.getId() == null)
                                    throw new AssertionError();
                            } while (entry.instruction.getId().intValue() != prevTag);
                            startOffset = entry.startOffset + entry.endOffset;
                        }
                    }
                }
                // Fields satisfying FieldLayout.access$000 take one more unit of end.
                if (FieldLayout.access$000((layout.ScalarFieldInfo) field))
                    end++;
            }
            insertSorted(new ScopeEntry(field, symbol, startOffset, end,
                    resolver.tagToField(field.getId().intValue(), ((FieldInfo) block).getId().intValue(), ((FieldInfo) block).getName())));
        } else {
            if (field instanceof layout.ScalarFieldInfo && FieldLayout.access$000((layout.ScalarFieldInfo) field))
                end++;
            insertSorted(new ScopeEntry(field, symbol, 0, end, marketdata.MdEntryField.UNDEFINED));
        }
        insertCount++;
        if (parent != null)
            parent.addInstruction(field, symbol, end);
    }

    /**
     * Reuses the frame already made for this repeating field in the current frame, or creates one
     * and records it as an entry. It then makes that frame current, so following fields land
     * inside it until popScope.
     */
    void addParameter(layout.RepeatingField blockLayout, Symbol symbol, int end) {
        ScopeFrame frame = findFrame(blockLayout);
        if (frame == null) {
            frame = new ScopeFrame(blockLayout);
            insertSorted(new ScopeEntry(blockLayout, symbol, end, frame));
        }
        scopes.push(frame);
        if (parent != null)
            parent.addParameter(blockLayout, symbol, end);
    }

    void popScope() {
        scopes.pop();
        if (parent != null)
            parent.popScope();
    }

    void close() {
        popScope();
    }

    /**
     * Must run while the root frame is current, that is, after each addParameter has been matched
     * by popScope; the assertion checks that the top frame has no parent.
     */
    private LayoutContext buildState(memory.TemplateSource source) {
        ScopeFrame frame = scopes.peek();
        if (!assertionsDisabled && frame.parentFrame != null)
            throw new AssertionError();
        MicrocodeLayout layout = new MicrocodeLayout();
        ScopeEntry entry;
        if (hasTable)
            entry = frame.findEntry(resolver.groupTags(((FieldInfo) block).getId().intValue(), ((FieldInfo) block).getName()));
        else
            entry = null;
        int depth = resolver.nestingDepth(((FieldInfo) block).getId(), ((FieldInfo) block).getName());
        return layout.buildTree(index, frame, source, entry, depth);
    }

    /**
     * Fields added to this builder, including those passed up from child builders, excluding
     * ignored duplicates.
     */
    int count() {
        return insertCount;
    }

    /**
     * Only the current frame's direct entries are searched, not nested frames.
     */
    private ScopeFrame findFrame(layout.Layout layout) {
        for (ScopeEntry entry : (List<ScopeEntry>) scopes.peek().entries) {
            if (entry.frame != null && entry.frame.owner == layout)
                return entry.frame;
        }

        return null;
    }

    private ScopeEntry findEntry(layout.FieldInfo field) {
        for (ScopeEntry entry : (List<ScopeEntry>) scopes.peek().entries) {
            if (entry.instruction == field)
                return entry;
        }

        return null;
    }

    static LayoutContext access$700(FrameBuilder builder, memory.TemplateSource source) {
        return builder.buildState(source);
    }
}
