package session;

import app.workflow.FlowElement;
import codegen.CompilerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of the program body, in the order the dispatcher meets them.
 */
class ProjectionHandler {
    private final List<FlowElement> elements = new ArrayList<>();

    ProjectionHandler(CompilerContext context) {
    }

    void register(FlowElement element) {
        if (!elements.contains(element)) {
            elements.add(element);
        }
    }

    List<FlowElement> getElements() {
        return elements;
    }
}
