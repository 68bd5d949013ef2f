package alloc;

import expr.Expression;

/**
 * Every alias below forwards to one of the abstract methods, so implementers define only those
 * five.
 */
public interface NodeList2 extends Iterable {
    int indexOf(Expression node);

    int distance(Expression from, Expression to);

    int countOf(Expression node);

    Expression get(int index);

    int size();

    // The names the flow compiler uses.

    /** Same as {@link #indexOf}: the number of the node, which is numbered if it has none. */
    default int slotOf(Expression node) {
        return indexOf(node);
    }

    /** Same as {@link #indexOf}. */
    default int allocateSymbol(Expression node) {
        return indexOf(node);
    }

    /** Same as {@link #distance}: gives {@code from} the number of {@code to}. */
    default int record(Expression from, Expression to) {
        return distance(from, to);
    }

    /** Same as {@link #distance}. */
    default int register(Expression from, Expression to) {
        return distance(from, to);
    }

    /** Same as {@link #get}. */
    default Expression exprOf(int index) {
        return get(index);
    }

    /** Same as {@link #get}. */
    default Expression at(int index) {
        return get(index);
    }

    /** Same as {@link #get}. */
    default Expression expressionAt(int index) {
        return get(index);
    }

    /** Same as {@link #countOf}: the number of the node, 0 if it has none. */
    default int depthOf(Expression node) {
        return countOf(node);
    }

    /** Same as {@link #indexOf}: the number of a base node, which is numbered if it has none. */
    default int baseIndexOf(Expression node) {
        return indexOf(node);
    }

    /** Same as {@link #size}. */
    default int count() {
        return size();
    }
}
