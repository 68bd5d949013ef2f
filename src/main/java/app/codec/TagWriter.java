package app.codec;

import app.workflow.LiteralNode;

class TagWriter {

    private final CompileState context;

    TagWriter(CompileState context) {
        this.context = context;
    }

    void writeConstant(LiteralNode source, TupleRecord node) {

        if (context.cursor == null) {
            context.cursor = new StringPool(context.options);
        }

        int templateId = context.cursor.addString(source);

        node.setFixTemplate(templateId);
        node.enableFlag(4);
    }
}
