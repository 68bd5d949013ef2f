/*
 * Holds the shared state of one layout pass: emitters grouped by the layout they target, the node
 * states produced, each field's state slot, per-owner field numbers, and a current level that
 * reset restores to its starting value. Emitters must be registered with addEntry before
 * findEntries or findEarliest look them up by layout and width.
 */
package app.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import layout.Layout;
import layout.ScalarFieldInfo;

class LayoutContext {
    private final ScopeEntry root;
    private final int initialLevel;

    private int nextIndex = 1;
    private int level;

    /**
     * Keyed by identity, so lookups must pass the very Layout instance stored as emitter.target;
     * an equal but distinct object finds no bucket.
     */
    final Map bucketsByKey = new IdentityHashMap();
    final List states = new ArrayList();
    final Map slots = new HashMap();
    final Map numberings = new HashMap();

    LayoutContext(ScopeEntry root, int level) {
        this.root = root;
        this.level = level;
        this.initialLevel = level;
    }

    void addState(NodeState state) {
        states.add(state);
    }

    void addEntry(BlockEmitter emitter) {
        List bucket = (List) bucketsByKey.get(emitter.target);
        if (bucket == null) {
            bucket = new ArrayList();
            bucketsByKey.put(emitter.target, bucket);
        }
        bucket.add(emitter);
    }

    /**
     * Returns null when no slot was put for this field.
     */
    StateSlot getSlot(ScalarFieldInfo field) {
        return (StateSlot) slots.get(field);
    }

    int getLevel() {
        return level;
    }

    // Hands out numbers per owner and field key; a new number reserves count indices.
    int assignNumber(ScalarFieldInfo field, int count) {
        // Every unnumbered field shares 0. Example: with nextIndex at 1, a new key with count 3
        // gets 1 and moves nextIndex to 4; asking again for that owner and key returns 1 without
        // reserving more, and the next new key gets 4.
        if (!field.isNumbered()) {
            return 0;
        }

        Layout owner = field.getOwner();
        assert owner != null;

        // Numbers are grouped by the owner's key, not by the owner instance.
        Map ownerMap = (Map) numberings.get(owner.getKey());
        if (ownerMap == null) {
            ownerMap = new HashMap();
            numberings.put(owner.getKey(), ownerMap);
        }

        Integer number = (Integer) ownerMap.get(field.getKey());
        if (number == null) {
            number = Integer.valueOf(nextIndex);
            ownerMap.put(field.getKey(), number);
            nextIndex += count;
        }

        return number.intValue();
    }

    int getInitialLevel() {
        return initialLevel;
    }

    /**
     * Returns the layout's emitters whose width equals index, in registration order; callers must
     * only ask for a layout that has had at least one addEntry, since the bucket is used without a
     * null check.
     */
    List findEntries(Layout group, int index) {
        List result = new ArrayList();
        List bucket = (List) bucketsByKey.get(group);
        for (int i = 0; i < bucket.size(); i++) {
            BlockEmitter emitter = (BlockEmitter) bucket.get(i);
            if (emitter.width == index) {
                result.add(emitter);
            }
        }
        return result;
    }

    /**
     * Among matching emitters, keeps the one with the largest span; the strict comparison keeps
     * the earlier registered one on ties, and null comes back when none match.
     */
    BlockEmitter findEarliest(Layout group, int index) {
        List bucket = (List) bucketsByKey.get(group);
        BlockEmitter result = null;
        for (int i = 0; i < bucket.size(); i++) {
            BlockEmitter emitter = (BlockEmitter) bucket.get(i);
            if (emitter.width == index && (result == null || emitter.span > result.span)) {
                result = emitter;
            }
        }
        return result;
    }

    /**
     * Compares by identity with the root entry's instruction.
     */
    boolean isRoot(ScalarFieldInfo field) {
        assert root != null;
        return root.instruction == field;
    }

    void reset() {
        setLevel(initialLevel);
    }

    void putSlot(ScalarFieldInfo field, StateSlot slot) {
        // A field gets a slot at most once, and the slot index must lie in 0 to 3.
        assert !slots.containsKey(field);
        assert slot.index >= 0 && slot.index < 4;
        slots.put(field, slot);
    }

    void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return MicrocodeLayout.dumpList(states);
    }
}
