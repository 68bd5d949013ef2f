/*
 * Renders a module from a list path. After the base step, the elements produced by parsing the
 * path are added to the module. Each queued template is then rendered into a named object, given
 * its positions, and stored under its name.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.NamedObject;
import app.workflow.Module;
import errors.LoadException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListNode extends BaseNode2 {

    final String listPath;
    final SourceSpan position;
    /**
     * Raw list that must hold only PlaceholderTemplate entries, because execute casts each
     * element.
     */
    final List items = new ArrayList();

    ListNode(Module node, String path, SourceSpan position1) {
        super(node);
        listPath = path;
        position = position1;
    }

    @Override
    void execute(ParseContext context) throws LoadException {
        super.execute(context);
        SchemaParser.runWithSpan(listPath, position, context, new ItemListener(this));
        Iterator it = items.iterator();
        while (it.hasNext()) {
            PlaceholderTemplate template = (PlaceholderTemplate) it.next();
            final String name = template.name;
            // A name already in the module is reported as a duplicate key and its template is
            // skipped, so the first object stored under a name is kept.
            if (((Module) key).getItem(name) != null) {
                context.errors.reportDuplicateKey(name, template.fallbackPosition);
                continue;
            }
            // Rendering happens only after the duplicate check, so a skipped template reports no
            // placeholder errors.
            final NamedObject object = template.render(context);
            object.setFallbackPosition(template.fallbackPosition);
            object.setPosition(template.position);
            ((Module) key).putItem(name, object);
        }
    }
}
