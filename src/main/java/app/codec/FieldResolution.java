package app.codec;

import alloc.Lookup;
import app.workflow.ValueSource;
import types.DataType;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The message filter of a FAST input, as the decoder's comparators evaluate it: for each of
 * the 4 comparator rows and 32 key words, the comparison and the constant, and the row
 * combinations that pass. Filter values set at run time are looked up by name.
 */
class FieldResolution implements Lookup {

    /** Number of the filter's register block: the number of its feed. */
    final int index;

    /** The feed the filter is for ({@link FieldLayout#offsetOf}). */
    final int slot;

    /** The input whose filter this is. */
    final ValueSource field;

    /** Key words compared. */
    final BitSet dictionary = new BitSet(32);

    /** Comparator codes, by row and key word. */
    final int[][] fieldIndexes;

    /** Constants, by row and key word. */
    final long[][] values;

    /** Row combinations that pass (a bit for each of the 16). */
    final int presenceMask;

    /** Filter values set at run time: name to {@link PendingField}. */
    private final Map pending;

    FieldResolution(int index, int slot, ValueSource field, KeyEncoder encoder, int presenceMask, Map pending) {
        this.index = index;
        this.slot = slot;
        this.field = field;
        this.fieldIndexes = encoder.offsets;
        this.values = encoder.values;
        this.presenceMask = presenceMask;
        this.pending = pending;
        for (int row = 0; row < fieldIndexes.length; row++) {
            for (int i = 0; i < fieldIndexes[row].length; i++) {
                if (fieldIndexes[row][i] != 0)
                    dictionary.set(i);
            }
        }
    }

    /** Whether the filter compares with values set at run time. */
    boolean hasFields() {
        return !pending.isEmpty();
    }

    /** The key words (as {@link OffsetBounds}) the filter value {@code name} is written to. */
    @Override
    public Collection findCollection(String name) {
        PendingField value = (PendingField) pending.get(name);
        return value != null ? value.entries : Collections.EMPTY_LIST;
    }

    /** Type of the filter value {@code name}. */
    @Override
    public DataType findKind(String name) {
        PendingField value = (PendingField) pending.get(name);
        return value != null ? value.type : null;
    }
}
