package alloc;

import expr.Expression;

public interface NodeList2 extends Iterable {
    int indexOf(Expression node);

    int distance(Expression from, Expression to);

    int countOf(Expression node);

    Expression get(int index);

    int size();
}
