/*
 * Wraps a data expression with its size in a two-field ObjectExpression typed DATA_SCHEMA, and
 * reads those fields back. totalSize sums the sizes of several such wrappers.
 */
package compiler;

import expr.Expression;
import expr.LongLiteral;
import expr.ObjectExpression;
import expr.ScopedNode;
import types.DataType;
import types.TupleType;

public class DataSchema {
    public static final TupleType DATA_SCHEMA = new TupleType("$data", DataType.ANY_TYPE, "$size", DataType.UINT64_TYPE);

    public static ScopedNode create(Expression data, int size) {
        ObjectExpression e = new ObjectExpression(DATA_SCHEMA);
        e.put("$data", data);
        // The int size is stored as a UINT64 literal to match the schema's $size field.
        e.put("$size", LongLiteral.ofType(size, DataType.UINT64_TYPE));

        return e;
    }

    public static Expression getData(Expression node) {
        return ((ScopedNode) node).resolve("$data");
    }

    /**
     * The casts require a node built by create; any other node throws ClassCastException.
     */
    public static int getSize(Expression node) {
        return ((LongLiteral) ((ScopedNode) node).resolve("$size")).toInt();
    }

    public static int totalSize(Expression... nodes) {
        // With no nodes the sum is 0.
        int sz = 0;

        for (Expression node : nodes) {
            ScopedNode c = (ScopedNode) node;
            assert c.getType().equals(DATA_SCHEMA);

            sz += ((LongLiteral) (c.resolve("$size"))).toInt();
        }

        return sz;
    }

    private DataSchema() {}
}
