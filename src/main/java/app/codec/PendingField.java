package app.codec;

import types.DataType;

import java.util.ArrayList;
import java.util.List;

/** A filter value set at run time, and the key words it is written to. */
class PendingField {
    final String name;
    final DataType type;
    /** The {@link OffsetBounds} of the comparisons with the value. */
    final List entries = new ArrayList();

    PendingField(String name, DataType type) {
        this.name = name;
        this.type = type;
    }
}
