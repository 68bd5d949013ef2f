/*
 * Describes one declared function argument by an optional name, a type and a flag bit set, and
 * prebuilds unnamed specs as shared constants. The flag bits are read back through isVariadic,
 * isOptional and isAggregateArg, which ConversionResolver uses when matching call values to specs.
 * The substitute, copy and substituteArgument methods all return a fresh ArgSpec with the same
 * three fields and never use the visitor. Visiting reaches only the visitor's enter hook.
 */
package expr;

import app.workflow.ValueVisitor;
import compiler.DataSchema;
import types.ArrayType;
import types.CollectionType;
import types.DataType;
import types.StreamType;

public class ArgSpec extends AttributedNode implements Argument {
    /**
     * Shared unnamed specs: the int in the two-argument constructor is a flag set, so constants
     * built with 2 (NUMERIC_PAIR_ARG, STRING_PAIR_ARG) report isOptional, and those built with 1
     * (such as NUMERIC_OPT_ARG, INT_OPT_ARG or PAIR_ARG) report isVariadic.
     */
    public static final Argument ANY_ARG = new ArgSpec(DataType.ARRAY_TYPE);
    public static final Argument NUMERIC_ARG = new ArgSpec(DataType.ANY_TYPE);
    public static final Argument NUMERIC_PAIR_ARG = new ArgSpec(DataType.ANY_TYPE, 2);
    public static final Argument BOOL_ARG = new ArgSpec(DataType.BOOLEAN_TYPE);
    public static final Argument TIMESTAMP_ARG = new ArgSpec(DataType.INT64_TYPE);
    public static final Argument STRING_ARG = new ArgSpec(DataType.UINT64_TYPE);
    public static final Argument STRING_PAIR_ARG = new ArgSpec(DataType.UINT64_TYPE, 2);
    public static final Argument FLOAT_ARG = new ArgSpec(DataType.FLOAT64_TYPE);
    public static final Argument COLLECTION_ARG = new ArgSpec(DataType.STRING_TYPE);
    public static final Argument ARRAY_ARG = new ArgSpec(DataType.MONEY_TYPE);
    public static final Argument NUMERIC_OPT_ARG = new ArgSpec(DataType.ANY_TYPE, 1);
    public static final Argument FIELD_ARG_ZERO = new ArgSpec(new ArrayType(DataType.INT64_TYPE, 0));
    public static final Argument FLOAT_ARG_ZERO = new ArgSpec(new ArrayType(DataType.FLOAT64_TYPE, 0));
    public static final Argument INT_OPT_ARG = new ArgSpec(DataType.INT64_TYPE, 1);
    public static final Argument FLOAT_OPT_ARG = new ArgSpec(DataType.FLOAT64_TYPE, 1);
    public static final Argument COLLECTION_OPT_ARG = new ArgSpec(DataType.STRING_TYPE, 1);
    public static final Argument DATE_ARG = new ArgSpec(DataType.TIMESTAMP_TYPE);
    public static final Argument ENUM_ARG = new ArgSpec(StreamType.TIMER);
    public static final Argument SPECIAL_ARG = new ArgSpec(StreamType.INPUT);
    public static final Argument MONEY_ARG = new ArgSpec(CollectionType.ANY_COLLECTION);

    public static final Argument TUPLE_ARG = new ArgSpec(CollectionType.LIST_TYPE);

    public static final Argument CHAR_ARG = new ArgSpec(CollectionType.SEQUENCE_TYPE);
    public static final Argument BYTE_ARG = new ArgSpec(CollectionType.MAP_TYPE);
    public static final Argument PAIR_ARG = new ArgSpec(DataSchema.DATA_SCHEMA, 1);
    /** Flag of an argument whose values a function aggregates over a group. */
    public static final int AGGREGATE = 4;

    private final String name;
    private final DataType type;
    /**
     * Bit set: 1 marks variadic, 2 optional and 4 (AGGREGATE) aggregate; bits combine, so 5 makes
     * a variadic aggregate argument.
     */
    private final int flags;

    public ArgSpec(DataType type) {
        this(null, type, 0);
    }

    public ArgSpec(DataType type, int flags) {
        this(null, type, flags);
    }

    public ArgSpec(String name, DataType type) {
        this(name, type, 0);
    }

    public ArgSpec(String name, DataType type, int flags) {
        this.name = name;
        this.type = type;
        this.flags = flags;
    }

    @Override
    public Argument substituteArgument(ValueVisitor valueVisitor) {
        // A new equal ArgSpec is built on each call, and the visitor is not consulted.
        return new ArgSpec(this.name, this.type, this.flags);
    }

    @Override
    public DataType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Bitwise test of one flag; with flags 3 and flag 2, 3 & 2 gives 2, which is non-zero, so the
     * flag is set.
     */
    private boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    @Override
    public boolean isOptional() {
        return hasFlag(2);
    }

    @Override
    public boolean isVariadic() {
        return hasFlag(1);
    }

    @Override
    public boolean isAggregateArg() {
        return hasFlag(AGGREGATE);
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        // Only enter is called; there are no children to visit and no leave call.
        visitor.enter(this, arg);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substituteArgument(valueVisitor);
    }

    @Override
    public Copyable copy(ValueVisitor valueVisitor) {
        return substituteArgument(valueVisitor);
    }
}
