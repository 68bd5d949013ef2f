package app.codec;

import java.util.Map;

/** The key words of the message fields, and the filter values the filter compares with. */
class MapPair {
    /** Field name to its first key word (Integer). */
    final Map byIndex;
    /** Filter value name to its {@link PendingField}. */
    final Map byName;

    MapPair(Map byIndex, Map byName) {
        this.byIndex = byIndex;
        this.byName = byName;
    }
}
