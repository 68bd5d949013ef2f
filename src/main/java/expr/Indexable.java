package expr;

import app.workflow.ValueVisitor;
import java.util.List;

/**
 * An expression made of elements that are accessed by index, e.g. an array initializer.
 */
public interface Indexable extends Expression {
    Expression getElement(int index);

    int elementCount();

    /** [Expression] */
    List getElements();

    Indexable substituteIndexable(ValueVisitor resolver);
}
