package app.render;

import app.parse.SourceSpan;
import app.workflow.FlowElement;
import app.workflow.Module;
import errors.LoadException;

/** Gives the output of an adapter the stream it sends */
class OutputLink extends BaseNode2 implements Listener {

    final String stream;
    final SourceSpan position;

    OutputLink(Module module, String stream, SourceSpan position) {
        super(module);
        this.stream = stream;
        this.position = position;
    }

    @Override
    void execute(ParseContext context) throws LoadException {
        super.execute(context);
        SchemaParser.resolveReference(stream, position, context, this);
    }

    @Override
    public void onValue(FlowElement node) {
        ((Module) key).setEntry(node);
    }

    @Override
    public void onText(String text) {
        assert false;
    }
}
