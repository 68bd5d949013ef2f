package pairs;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Field/value pairs by field name, in the order they were added.
 */
public class PairMap {

    private final Map<String, Pair> pairs = new LinkedHashMap<>();

    /** Adds a pair, replacing the pair of the same field. */
    public void put(Pair pair) {
        pairs.put(pair.name(), pair);
    }

    /** Returns the pair of the named field, or null if there is none. */
    public Pair get(String name) {
        return pairs.get(name);
    }

    public Collection<Pair> values() {
        return Collections.unmodifiableCollection(pairs.values());
    }

    public Collection<Pair> getItems() {
        return values();
    }
}
