/*
 * Renders a delay node. After the base step, the symbol at path is looked up on the parent and set
 * on the node. Each parent symbol is then created as a child item when the node has neither
 * children nor a location.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.DelayNode;
import app.workflow.DuplicateChildException;
import app.workflow.FieldReferenceException;
import errors.LoadException;
import expr.Symbol;

class ValueNode extends BaseNode {

    /**
     * Neither field is set by the constructor.
     */
    String path;
    SourceSpan position2;

    ValueNode(DelayNode node, String name1, SourceSpan position1) {
        super(node, name1, position1);
    }

    @Override
    void renderContent(ParseContext context) throws LoadException {
        super.renderContent(context);
        try {
            Symbol symbol = ((DelayNode) key).getParentNode().lookup(path);
            ((DelayNode) key).setSymbol(symbol);
        }
        catch (FieldReferenceException ex) {
            // A missing field is reported at position2 with the scope and field taken from the
            // exception, and creating the child items still follows.
            context.errors.reportUnknownField(ex.getScope(), ex.getField(), position2);
        }
        if (hasChildren()) {
            assert
                false;
        }
        else {
            if (hasLocation()) {
                assert
                    false;
            }
            else {
                for (Object e : ((DelayNode) key).getParentNode().getSymbols()) {
                    Symbol symbol2 = (Symbol) e;
                    try {
                        ((DelayNode) key).createItem(symbol2.getName(), symbol2);
                    }
                    catch (DuplicateChildException ex) {
                        // A duplicate child is treated as impossible: the assertion fails when
                        // assertions are enabled, and the duplicate is ignored otherwise.
                        assert
                            false;
                    }
                }
            }
        }
    }
}
