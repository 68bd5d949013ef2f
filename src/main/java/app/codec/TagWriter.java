/*
 * Interns the module in a StringPool kept in the state and created on first use, then sets the
 * returned id on the node as its template and enables flag 4 on it.
 */
package app.codec;

import app.workflow.Module;

class TagWriter {

    private final CompileState context;

    TagWriter(CompileState context) {
        this.context = context;
    }

    void writeConstant(Module source, TupleRecord node) {

        if (context.cursor == null) {
            context.cursor = new StringPool(context.options);
        }

        int templateId = context.cursor.addString(source);

        node.setFixTemplate(templateId);
        node.enableFlag(4);
    }
}
