package codegen;

import app.workflow.Visitable;

/**
 * Callback told of each item the lowering adds to the program.
 */
public interface ItemVisitor {

    void visit(Visitable item);
}
