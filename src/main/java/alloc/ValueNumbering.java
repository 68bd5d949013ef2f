package alloc;

import collections.ObjectArrayList;
import expr.Expression;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ValueNumbering implements NodeList2 {

    private int nextId = 1;
    private final Map ids = new HashMap();
    private final ObjectArrayList entries;

    public ValueNumbering() {
        entries = new ObjectArrayList(Entry.class, 100);
    }

    public ValueNumbering(NodeList2 copy) {
        this();
        for (int i = 1; i < copy.size(); i++) {
            register(copy.get(i));
        }
        assert nextId == copy.size();
    }

    @Override
    public int indexOf(Expression expr) {
        Integer id = (Integer) ids.get(expr);
        if (id == null) {
            return register(expr);
        }
        return id.intValue();
    }

    private int register(Expression expr) {
        int id = nextId;
        ids.put(expr, id);
        entries.set(id, new NumberedEntry(id, expr));
        nextId++;
        return id;
    }

    @Override
    public int distance(Expression u, Expression v) {
        int id = indexOf(v);
        ids.put(u, id);
        return id;
    }

    @Override
    public int countOf(Expression expr) {
        Integer val = (Integer) ids.get(expr);
        return val == null ? 0 : val.intValue();
    }

    @Override
    public Expression get(int index) {
        if (index == 0 || index >= nextId) {
            return null;
        }
        Entry entry = (Entry) entries.get(index);
        assert entry.getIndex() == index;
        return entry.getValue();
    }

    @Override
    public int size() {
        return nextId;
    }

    @Override
    public Iterator iterator() {
        Iterator it = entries.iterator();
        it.next();
        return it;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(2048);
        Iterator it = this.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            b.append(entry.getIndex() + " => " + entry.getValue() + " : " + entry.getValue().getType() + "\n");
        }
        return b.toString();
    }
}
