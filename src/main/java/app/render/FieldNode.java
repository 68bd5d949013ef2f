/*
 * Renders a key node. After the base rendering links the parent, it registers the field name as a
 * key on the parent. It then resolves two field paths against the parent and stores them as the
 * first and second fields. A path may carry a prefix before a dot, which must equal the parent's
 * name or the key's alias.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.FieldReferenceException;
import app.workflow.KeyNode;
import errors.LoadException;
import expr.Symbol;

class FieldNode extends MapNode {

    private final String firstPath, secondPath;
    private final SourceSpan secondPosition, firstPosition;
    private final String fieldName;
    private final SourceSpan fieldPosition;

    FieldNode(KeyNode node, String name1, SourceSpan position1,
            String fieldName1, SourceSpan fieldPosition1, String firstPath1,
            SourceSpan firstPosition1, String secondPath1, SourceSpan secondPosition1) 
    {
        super(node, name1, position1);
        fieldName = fieldName1;
        fieldPosition = fieldPosition1;
        firstPath = firstPath1;
        firstPosition = firstPosition1;
        secondPosition = secondPosition1;
        secondPath = secondPath1;
    }

    @Override
    void renderContent(ParseContext context) throws LoadException {
        super.renderContent(context);
        // A name the parent already contains is reported as a duplicate at fieldPosition and is
        // not added again. Both paths are still resolved afterwards.
        if (!((KeyNode) key).getParentNode().contains(fieldName)) {
            ((KeyNode) key).addKey(fieldName);
        }
        else {
            context.errors.reportDuplicate(fieldName, fieldPosition);
        }

        Symbol field = findField(firstPath, firstPosition, context);
        if (field != null) {
            // A first field whose type is neither a collection nor variable length is reported,
            // but it is still set on the key.
            if (!field.getType().isCollection() && !field.getType().isVariableLength()) {
                context.errors.reportNotScalar(field.getName(), firstPosition);
            }
            ((KeyNode) key).setFirst(field);
        }
        // The second field has no type check, and a failed lookup leaves it unset.
        field = findField(secondPath, secondPosition, context);
        if (field != null) {
            ((KeyNode) key).setSecond(field);
        }
    }

    private Symbol findField(String lookup, SourceSpan lookupPosition, ParseContext context) {
        // Only the first dot splits the path. For "orders.id" the prefix is "orders" and "id" is
        // looked up; for "a.b.c" a matching prefix leaves "b.c" to look up.
        int index = lookup.indexOf('.');
        if (index != -1) {
            String str = lookup.substring(0, index);
            if (!((KeyNode) key).getParentNode().getName().equals(str) &&
                !((KeyNode) key).getAlias().equals(str))
            {
                // The error span covers only the prefix, from start to start plus index. The full
                // path, dot included, is still looked up below.
                context.errors.reportUnknownPrefix(str, 
                              lookupPosition.withEnd(lookupPosition.start + index));
            }
            else {
                lookup = lookup.substring(index + 1);
            }
        }
        Symbol field;
        try {
            field = ((KeyNode) key).getParentNode().lookup(lookup);
        }
        catch (FieldReferenceException ex) {
            // On failure the error names the scope carried by the exception, and null is returned
            // so the caller skips setting the field.
            context.errors.reportUnknownField(ex.getScope(), lookup, lookupPosition);
            field = null;
        }
        return field;
    }
}
