/*
 * Implements Environment on top of a shared CompileState, so every allocation, message and lookup
 * it serves is stored in or read from that state. execute sizes a column from its limit and
 * element type and reserves storage through trackValue. It then records the column in a
 * ByteColumnTable, created on first use, and maps the caller's id to the resulting slot in an
 * IntStack. log packs a level, a running message number, a ttl and flags into one long key and
 * files the message text under that key in constantMap. The other methods delegate to the state's
 * options, indexMapper, typeTable and nodeBuilder, or render a DataType as a short code string.
 */
package app.codec;

import expr.Symbol;

import app.workflow.ConfigHolder;
import app.workflow.FlowElement;
import alloc.Environment;
import alloc.Interval;
import alloc.Lookup;
import alloc.SliceException;
import alloc.Span;
import app.compile.InstructionFactory;
import app.compile.Prototype;
import codec.IntStack;
import memory.TemplateSource;
import session2.Endpoint;
import types.ArrayType;
import types.DataType;
import util.ByteUtils;

import com.soldanex.config.fpga.log.FPGALogLevel;

import lombok.SneakyThrows;

import java.util.HashMap;

class FpgaLogContext implements Environment {

    private final CompileState context;

    /**
     * Created once per context and returned unchanged by getConfig.
     */
    private final InstructionFactory registry = new InstructionFactory(Prototype.INSTANCE.copy());

    /**
     * Maps each id passed to execute to its slot in the column table, and getValueAt reads it back
     * at the same index.
     */
    private final IntStack buffer = new IntStack(128);

    /**
     * Running message number packed into each key made by log. The assertions in log keep it below
     * 256 so that it fits its bit range.
     */
    private int nextId = 0;

    FpgaLogContext(CompileState context) {
        this.context = context;
    }

    @Override
    public int execute(int id, int initior, int limit, int contract) throws Interval {

        // Each id is expected to be allocated only once.
        assert !buffer.contains(id);

        // Limits above 1024 are rejected before any storage is reserved, so a failed call leaves
        // the state untouched.
        if (limit > 1024) {
            throw new Interval(1024, limit);
        }

        int words = context.options.wordsFor(initior);

        // The same limit is rounded twice: without the flag for the contract size and with it for
        // the column size. Only the column size drives the byte count.
        int contractSize =
                context.options.roundSize(limit, false);
        int columnSize =
                context.options.roundSize(limit, true);

        // For example, a column size of 16 with an element size of 8 for the contract type
        // reserves 128 bytes.
        int totalSize = columnSize * ByteUtils.elementSize(contract);

        long address = context.trackValue(totalSize);

        // The table is created on first use and is then shared through the state by every later
        // allocation.
        if (context.localTable == null) {
            context.localTable = new ByteColumnTable();
        }

        int slot = context.localTable.add(address, words, contractSize, columnSize, totalSize);

        buffer.set(id, slot);

        // Reads the slot back through getValueAt, so the result is the slot just returned by add.
        return getValueAt(id);
    }

    /**
     * Returns the packed key, which also serves as the constantMap key for the message text.
     */
    @Override
    public long log(FPGALogLevel level, String message, int flags, int ttl) throws Span {

        // Flags above 511 are rejected before anything is stored or nextId changes.
        if (flags > 511) {
            throw new Span(511, flags);
        }

        if (context.constantMap == null) {
            context.constantMap = new HashMap<Long,String>(256);
        }

        // These bounds keep each component inside its bit range, so the packed parts cannot
        // overlap.
        assert level.ordinal() < 16;
        assert nextId < 256;
        assert ttl < 65536;

        // level in bits 0-3, message number in 4-11, ttl in 12-27, flags from bit 28
        long env = level.intValue() | nextId << 4 | (ttl & 0xffffL) << 12 | (long) flags << 28;

        // For example, level value 2, message number 3, ttl 10 and flags 1 give 2 + 48 + 40960 +
        // 268435456 = 268476466. The assertion requires every key to be new.
        assert !context.constantMap.containsKey(env);

        context.constantMap.put(env, message);

        // Incremented only after a successful put, so a rejected call does not use up a message
        // number.
        nextId++;

        return env;
    }

    @Override
    public int getFlags() {
        return 1;
    }

    @Override
    public long getTime() {
        return 200000000L;
    }

    @Override
    public int lookup(Endpoint path) {
        return context.indexMapper.offsetOf(path);
    }

    /**
     * Scans the indexMapper's fields in order and returns the first whose slot matches, or null
     * when none does. It needs context.indexMapper to be set already, which
     * RecordEncoder.encodeRecord does on first use.
     */
    @Override
    public Lookup getSymbol(int slot) {

        for (FieldResolution entry : context.indexMapper.getFields()) {
            if (entry.slot == slot) {
                return entry;
            }
        }

        return null;
    }

    @Override
    public String nameOf(DataType type) {
        return appendTypeCode(type, new StringBuilder(16)).toString();
    }

    /**
     * Appends a compact code for the type and returns the same builder, so the recursion keeps
     * appending. An array of 4 INT32 becomes "[4d" and an array of 2 such arrays becomes "[2[4d".
     * Any kind not listed falls through to '?'. The parameter named buffer hides the IntStack
     * field of the same name.
     */
    private StringBuilder appendTypeCode(DataType type, StringBuilder buffer) {

        switch (type.getKind()) {

            case ARRAY:
            // STRING types are cast to ArrayType as well, so each STRING type must be an ArrayType
            // instance.
            case STRING:

                buffer.append('[');

                ArrayType arrayType = (ArrayType) type;

                buffer.append(arrayType.getLength());

                appendTypeCode(arrayType.getElement(), buffer);

                return buffer;

            case BOOLEAN:

                buffer.append('b');

                return buffer;

            case MONEY:

                buffer.append('m');

                return buffer;

            case TIMESTAMP:

                buffer.append('t');

                return buffer;

            case CHARACTER:

                buffer.append('c');

                return buffer;

            case FLOAT32:
            // Every float width shares one letter and every integer width and sign shares another,
            // so the code does not record width or signedness.
            case FLOAT64:

                buffer.append('f');

                return buffer;

            case INT08:
            case INT16:
            case INT32:
            case INT64:

            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:

                buffer.append('d');

                return buffer;
        }

        buffer.append('?');

        return buffer;
    }

    @Override
    public int getValueAt(int slot) {

        // Only asserts that the slot is below the stack's size. The value returned is whatever
        // execute stored at that index.
        assert slot < buffer.size();

        return buffer.get(slot);
    }

    @Override
    public InstructionFactory getConfig() {
        return registry;
    }

    @Override
    public TemplateSource getState() {
        return context.options;
    }

    @Override
    public int resolve(Endpoint path) {
        return context.typeTable.getId(path);
    }

    @Override
    @SneakyThrows
    public int bind(FlowElement node) {
        try {
            return NodeBuilder.evaluate(context.nodeBuilder, node, context).getId();
        } catch (FontException e) {
            throw new SliceException(e);
        }
    }

    /**
     * Both fetch and query cast the ConfigHolder to FlowElement, so callers must pass a
     * FlowElement or a ClassCastException follows.
     */
    @Override
    public Symbol fetch(ConfigHolder node, int heapSettings) {
        return context.options.createSymbol((FlowElement) node, heapSettings);
    }

    @Override
    public int query(ConfigHolder path) {
        return context.options.getNodeIndex((FlowElement) path);
    }
}
