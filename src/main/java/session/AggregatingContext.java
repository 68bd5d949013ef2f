/*
 * Holds per-processor tracking state that records a role for each item and lets an item be swapped
 * for a replacement expression. It also reports that it uses shared state.
 */
package session;

import app.workflow.ItemRef;
import app.workflow.ProcessorNode;
import expr.ColumnAccess;
import expr.Expression;
import expr.Symbol;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class AggregatingContext extends TrackingContext {
    /**
     * Kept in insertion order. isAggregated reads it with a column's Symbol as the key.
     */
    final Map<ItemRef, ValueRole> roles;
    final Map replacements;

    AggregatingContext(ProcessorNode processor) {
        super(processor);
        roles = new LinkedHashMap();
        replacements = new HashMap();
    }

    /**
     * Returns the registered replacement, or the item's own expression when putReplacement was
     * never called for it.
     */
    public Expression resolve(ItemRef item) {
        Expression replacement = (Expression) replacements.get(item);
        return replacement != null ? replacement : item.expression();
    }

    public boolean isAggregated(ColumnAccess column) {
        Symbol symbol = column.getOp();
        ValueRole role = (ValueRole) roles.get(symbol);
        // True only for AGGREGATE and EVAL_AT_EXIT; a missing role counts as not aggregated.
        return role != null && (role == ValueRole.AGGREGATE || role == ValueRole.EVAL_AT_EXIT);
    }

    @Override
    public boolean usesSharedState() {
        return true;
    }

    public void putReplacement(ItemRef item, Expression bp) {
        replacements.put(item, bp);
    }
}
