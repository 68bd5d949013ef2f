/*
 * Holds the parsed settings of a repeat or limit element and copies them into a FlowState in one
 * apply call. In LIMIT mode it evaluates the limit span and, when present, the order expressions
 * with their directions. In other modes it sets the offset and resolves comma-separated sort keys
 * against the search's source, reporting unknown or duplicate names through the parser's
 * diagnostics. The end span, and the position when one was set, are copied in every mode.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ContainerNode;
import app.workflow.DuplicateChildException;
import app.workflow.FieldReferenceException;
import app.workflow.FlowState;
import app.workflow.RepeatMode;
import app.workflow.SortOrder;
import errors.LoadException;
import expr.Expression;
import expr.ListExpr2;

import java.util.List;

class OrderSpec {
    public OrderSpec(final RepeatMode type) {
        this.type = type;
    }

    void apply(final FlowState search, final ContainerNode container, final ParseContext ctx)
        throws LoadException
    {
        search.setMode(type);
        if (type == RepeatMode.LIMIT) {
            search.setLimit(ctx.evaluate(valueSpan));
            if (orderKey != null) {
                final Expression e = ctx.evaluate(orderSpan);
                final String[] dirs = SchemaParser.commaPattern.split(orderDirs);
                final SortOrder order = parseDirection(dirs[0]);
                if (e instanceof ListExpr2) {
                    final List<Expression> list = ((ListExpr2) e).getItems();
                    // Directions are used only when there is one per list item or a single one for
                    // all items. For example, items a,b,c with dirs "desc" give DESCENDING to all
                    // three, while two directions for three items add no order at all.
                    if (dirs.length == list.size() || dirs.length == 1) {
                        search.addOrder(list.get(0), order);
                        for (int i = 1; i < list.size(); ++i) {
                            search.addOrder(list.get(i), i < dirs.length ? parseDirection(dirs[i]) : order);
                        }
                    }
                } else if (dirs.length == 1) {
                    search.addOrder(e, order);
                }
            }
        } else {
            search.setOffset(offset);

            if (sortKeys != null) {
                final String[] keys = SchemaParser.commaPattern.split(sortKeys);
                for (String key : keys) {
                    try {
                        // A failing key is reported and skipped, so the remaining keys are still
                        // resolved.
                        search.addKey(search.getSource().lookup(key));
                    } catch (FieldReferenceException ex) {
                        SchemaParser.reportUnknownFieldRef(ex, sortKeys, sortSpan, ctx);
                    } catch (DuplicateChildException ex) {
                        SchemaParser.reportDuplicateName(ex, sortKeys, sortSpan, ctx);
                    }
                }
                // limitValue is applied only when sort keys were given.
                search.setLimitValue(limitValue);
            }
        }
        search.setEndSpan(endSpan);
        if (position != -1) {
            search.setPosition(position);
        }
    }

    /**
     * Matching ignores case; any other word yields null, which is passed on to addOrder unchanged.
     */
    private SortOrder parseDirection(final String dir)  {
        switch (dir.toLowerCase()) {
            case "asc":
            case "ascending":
                return SortOrder.ASCENDING;
            case "desc":
            case "descending":
                return SortOrder.DESCENDING;
            default:
                break;
        }
        return null;
    }

    final RepeatMode type;
    SourceSpan valueSpan;
    int limitValue;
    long offset;
    String sortKeys;
    SourceSpan sortSpan;
    String orderKey;
    String orderDirs;
    SourceSpan orderSpan;
    SourceSpan endSpan;
    /**
     * The value -1 means no position was given and leaves the search's own position untouched.
     */
    int position = -1;
    SourceSpan ascSpan;
}
