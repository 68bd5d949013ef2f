package session;

import expr.Symbol;
import types.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjacent integer symbols of one type packed into shared memory slots.
 */
class SlotGroup {
    final DataType type;
    final List<Symbol> symbols = new ArrayList<>();
    /** bits the symbols take together */
    int count;

    SlotGroup(Symbol first) {
        this.type = first.getType();
        add(first);
    }

    /** Takes the symbol if it has the group's type; false if it belongs to a new group. */
    boolean accepts(Symbol symbol) {
        if (!symbol.getType().equals(type)) {
            return false;
        }
        add(symbol);
        return true;
    }

    private void add(Symbol symbol) {
        symbols.add(symbol);
        count += symbol.getFlags();
    }
}
