package app.flow;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps each kind of {@link Dependency} to the set of values recorded under
 * it: the operand indexes for a producer, or the producers for an operand
 * index.
 */
public class SetMultiMap {

    private final Map<Dependency, Set> entries = new TreeMap<Dependency, Set>();

    public SetMultiMap() {
    }

    private Set getOrCreate(Dependency dep) {
        Set result = entries.get(dep);
        if (result == null) {
            result = new LinkedHashSet();
            entries.put(dep, result);
        }
        return result;
    }

    /** Adds value to the set of dep; returns true if it was not there. */
    public boolean put(Dependency dep, Object value) {
        return getOrCreate(dep).add(value);
    }

    /** Adds all values to the set of dep; returns true if any was new. */
    public boolean putAll(Dependency dep, Set values) {
        return getOrCreate(dep).addAll(values);
    }

    public boolean containsKey(Object dep) {
        return entries.containsKey(dep);
    }

    public Set<Dependency> keySet() {
        return entries.keySet();
    }

    public Set<Map.Entry<Dependency, Set>> entrySet() {
        return entries.entrySet();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
