/*
 * Renders a mapping node. After the base step, each symbol of the parent node becomes a child
 * item. Without overrides, each child is created from its parent symbol. With overrides, a symbol
 * whose name has an entry instead gets a child of the symbol's type, whose expression is evaluated
 * from the entry's end span.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.DuplicateChildException;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import errors.LoadException;
import expr.Expression;
import expr.Symbol;

import java.util.HashMap;
import java.util.Map;

class MapNode extends BaseNode {

    /**
     * Map from symbol name to Span, where null means no overrides. Entries naming no parent symbol
     * stay in the working copy and are never reported.
     */
    Map overrides;

    public MapNode(LinkedFlowNode node12, String name, SourceSpan position) {
        super(node12, name, position);
    }

    @Override
    void renderContent(ParseContext context) throws LoadException {
        super.renderContent(context);
        if (overrides == null) {
            for (Object e : ((LinkedFlowNode) key).getParentNode().getSymbols()) {
                Symbol ref = (Symbol) e;
                try {
                    ((LinkedFlowNode) key).createItem(ref.getName(), ref);
                }
                catch (DuplicateChildException defect) {
                    reportDuplicateChild(ref.getName(), context);
                }
            }
        }
        else {
            // Working on a copy leaves overrides untouched while matched names are removed.
            Map map = new HashMap(overrides);
            for (Object e : ((LinkedFlowNode) key).getParentNode().getSymbols()) {
                Symbol ref = (Symbol) e;
                // Removing the entry means each override matches at most one symbol.
                Span span = (Span) map.remove(ref.getName());
                if (span != null) {
                    try {
                        ItemRef child = ((LinkedFlowNode) key).createItem(ref.getName(), ref.getType());
                        // An override without an end span carries no value. It is reported at its
                        // start, and the child keeps no expression.
                        if (span.end == null) {
                            context.errors.reportUnusedOverride(child.getName(), span.start);
                        }
                        else {
                            Expression value = context.evaluateSpan(child.getType(),
                                    span.end);
                            child.setExpression(value);
                        }
                    }
                    catch (DuplicateChildException ex) {
                        // already bound; the override is skipped
                    }
                }
                else {
                    // Symbols without an override are created as in the plain branch, and a
                    // duplicate child is reported here, while a duplicate in the override branch
                    // is skipped without a report.
                    try {
                        ((LinkedFlowNode) key).createItem(ref.getName(), ref);
                    }
                    catch (DuplicateChildException defect) {
                        reportDuplicateChild(ref.getName(), context);
                    }
                }
            }
        }
    }
}
