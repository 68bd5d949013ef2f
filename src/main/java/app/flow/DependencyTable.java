/*
 * Records dependencies in two TreeMaps that are updated together. byProducer maps each producer to
 * a SetMultiMap from dependency kind to integer deltas. byIndex maps each delta back to a
 * SetMultiMap from kind to producers. Iterating the table yields producers in the order of the
 * producer comparator. Entries are only ever added; nothing is removed.
 */
package app.flow;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A nested Map that indicates dependencies between ordered objects.
 */
public class DependencyTable implements Iterable {

    private static final OrderComparator KEY_ORDER = new OrderComparator();
    private static final IntComparator VALUE_ORDER = new IntComparator();
    private final Map byProducer;
    private final Map byIndex;

    public DependencyTable() {
        // Producer lookups go through the comparator rather than equals, so two producers the
        // comparator treats as equal share one entry.
        byProducer = new TreeMap(KEY_ORDER);
        byIndex = new TreeMap(VALUE_ORDER);
    }

    /**
     * Returns null for a producer that has never been given a dependency.
     */
    public SetMultiMap getEntry(Ordered producer) {
        return (SetMultiMap)byProducer.get(producer);
    }

    private SetMultiMap getOrCreateEntry(Ordered producer) {
        SetMultiMap result = (SetMultiMap)byProducer.get(producer);
        if (result == null) {
            result = new SetMultiMap();
            byProducer.put(producer, result);
        }
        return result;
    }

    /** Same as {@link #getEntry}. */
    public SetMultiMap get(Ordered producer) {
        return getEntry(producer);
    }

    public boolean isEmpty() {
        return byProducer.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return byProducer.keySet().iterator();
    }

    public void addDependency(Ordered producer, Dependency dep, int delta) {
        // A zero delta is rejected only when assertions are enabled; otherwise it is stored like
        // any other delta.
        assert delta != 0;
        addEntry(producer, dep, Integer.valueOf(delta));
    }

    public void addDependencies(Ordered producer, Dependency dep, Set set) {
        // Returning early keeps an empty set from creating a producer entry, which would otherwise
        // make isEmpty report false.
        if (set.isEmpty()) return;
        getOrCreateEntry(producer).putAll(dep, set);
        for (Iterator i=set.iterator(); i.hasNext(); ) {
            // The set must hold Integers, because each element is cast here and indexed under the
            // same kind.
            Integer index = (Integer)i.next();
            addToIndex(index, dep, producer);
        }
    }

    /**
     * Writes both maps so the producer view and the index view stay in step.
     */
    private void addEntry(Ordered producer, Dependency dep, Integer index) {
        addToProducer(producer, dep, index);
        addToIndex(index, dep, producer);
    }

    private void addToProducer(Ordered producer,
                               Dependency dep,
                               Integer index) {
        getOrCreateEntry(producer).put(dep, index);
    }

    private void addToIndex(Integer index, Dependency dep, Ordered producer) {
        SetMultiMap entry = (SetMultiMap)byIndex.get(index);
        if (entry == null) {
            entry = new SetMultiMap();
            byIndex.put(index, entry);
        }
        entry.put(dep, producer);
    }
}
