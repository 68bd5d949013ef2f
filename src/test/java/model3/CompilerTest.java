package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alloc.AllocationException;
import alloc.Lookup;
import alloc.ProgramContext;
import alloc.TraceDumper;
import app.codec.BitLayout;
import app.compile.InstructionFactory;
import app.compile.Prototype;
import app.diagnostics.MessageReporter;
import app.workflow.Binding;
import app.workflow.ConfigHolder;
import app.workflow.FlowElement;
import app.workflow.Scope;
import com.soldanex.config.fpga.log.FPGALogLevel;
import diagnostics.ConsoleReporter;
import expr.BinaryOp;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.NamedReference;
import expr.Symbol;
import java.util.List;
import memory.Region;
import memory.TemplateSource;
import org.junit.jupiter.api.Test;
import session2.Endpoint;
import types.DataType;
import types.StringType;

/**
 * The backend as {@code app.codec.StreamCompiler} drives it: a program of a flow host compiled by
 * {@link Compiler} into microcode, disassembled by {@link TraceDumper}.
 */
class CompilerTest {

    /** The environment {@code FpgaLogContext} gives the backend, for programs without sessions or logs. */
    private static final class Environment implements alloc.Environment {
        final BitLayout layout;
        final InstructionFactory factory = new InstructionFactory(Prototype.INSTANCE.copy());

        Environment(BitLayout layout) { this.layout = layout; }

        @Override public InstructionFactory getConfig() { return factory; }
        @Override public TemplateSource getState() { return layout; }
        @Override public int getFlags() { return 1; }
        @Override public long getTime() { return 200000000L; }
        @Override public int execute(int flags, int id, int base, int region) { throw new AssertionError(); }
        @Override public long log(FPGALogLevel level, String msg, int width, int height) { throw new AssertionError(); }
        @Override public int lookup(Endpoint ep) { throw new AssertionError(); }
        @Override public Lookup getSymbol(int var) { throw new AssertionError(); }
        @Override public String nameOf(DataType dt) { throw new AssertionError(); }
        @Override public int getValueAt(int index) { throw new AssertionError(); }
        @Override public int resolve(Endpoint ep) { throw new AssertionError(); }
        @Override public int bind(FlowElement node) { throw new AssertionError(); }
        @Override public Symbol fetch(ConfigHolder config, int index) { throw new AssertionError(); }
        @Override public int query(ConfigHolder config) { throw new AssertionError(); }
    }

    private final BitLayout layout = new BitLayout();
    private final Scope host = new Scope("host", layout);
    private final MessageReporter reporter = new MessageReporter(new ConsoleReporter());
    private final ExpressionBuilder b = new ExpressionBuilder(layout, reporter);
    private final Expression x;
    private final Expression y;

    CompilerTest() throws Exception {
        x = global("x");
        y = global("y");
    }

    private Expression global(String name) throws Exception {
        return global(name, layout.intType());
    }

    private Expression global(String name, DataType type) throws Exception {
        Binding binding = host.createBinding(name, type, null);
        return new NamedReference(binding);
    }

    private String compile(Object... statements) throws Exception {
        Environment environment = new Environment(layout);
        ProgramContext context = new ProgramContext(host, environment);
        context.push(null, List.of(statements), 1);
        Timetable table = Compiler.compile(context, environment, reporter);
        StringBuilder trace = new StringBuilder();
        TraceDumper.dumpTrace(table.getRows()[0], trace);
        return trace.toString();
    }

    private Object assign(Expression target, Expression value) {
        return b.assignAction((NamedReference) target, value);
    }

    /** x at 7ff and y at 7fe (globals, from the top), the constant at 000; the exit after the last write. */
    @Test
    void straightLineProgram() throws Exception {
        String trace = compile(
                assign(y, b.add(x, LongLiteral.of(5))),
                assign(x, b.add(y, y)));
        assertEquals("""
                clock : addr1 addr2 addr3 op cond  branch
                -----------------------------------------
                00000 :  7ff   000   000  00 0=always         nop
                00001 :  000   000   000  00 0=always         nop
                00002 :  000   000   000  07 0=always   add_int64
                00003 :  000   000   000  00 0=always         nop
                00004 :  000   000   7fe  00 0=always         nop
                00005 :  7fe   7fe   000  00 0=always         nop
                00006 :  000   000   000  00 0=always         nop
                00007 :  000   000   000  07 0=always   add_int64
                00008 :  000   000   000  00 0=always         nop
                00009 :  000   000   7ff  79 0=always  exit_bytes
                0000a :  000   000   000  00 0=always         nop
                """, trace);
    }

    /** The operands of the multiplication go to temporaries of one register each, read once written. */
    @Test
    void dependentInstructionWaitsForItsOperands() throws Exception {
        String[] lines = compile(
                assign(y, b.binary(BinaryOp.MUL, b.add(x, LongLiteral.of(5)), b.binary(BinaryOp.SUB, x, LongLiteral.of(3)))),
                assign(x, b.add(y, x))).split("\n");
        int written = Math.max(lineOf(lines, "000   000   7fd"), lineOf(lines, "000   000   7fc"));
        int multiplied = lineOf(lines, "7fd   7fc   000");
        assertTrue(written >= 0 && multiplied > written, String.join("\n", lines));
        assertTrue(lines[multiplied + 3].endsWith("mul_int64"), lines[multiplied + 3]);
        assertTrue(lineOf(lines, "7fe   7ff   000") > lineOf(lines, "000   000   7fe"), String.join("\n", lines));
    }

    private static int lineOf(String[] lines, String fields) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains(":  " + fields)) {
                return i;
            }
        }
        return -1;
    }

    /** The condition branches to the else-clause; the then-clause, once written, jumps over it. */
    @Test
    void ifElse() throws Exception {
        String trace = compile(
                b.update(b.greaterThan(x, LongLiteral.of(5)),
                        b.assign((NamedReference) y, b.add(x, LongLiteral.of(1))),
                        b.assign((NamedReference) y, b.binary(BinaryOp.SUB, x, LongLiteral.of(1)))),
                assign(x, b.add(y, x)));
        assertEquals("""
                clock : addr1 addr2 addr3 op cond  branch
                -----------------------------------------
                00000 :  7ff   000   000  00 0=always         nop
                00001 :  000   000   000  00 0=always         nop
                00002 :  000   000   000  00 4=le             nop
                00003 :  000   000   000  07 0=always  0000a
                00004 :  7ff   001   000  00 0=always         nop
                00005 :  000   000   000  00 0=always         nop
                00006 :  000   000   000  07 0=always   add_int64
                00007 :  000   000   000  00 0=always         nop
                00008 :  000   000   7fe  00 0=always         nop
                00009 :  000   000   000  06 0=always  0000f
                0000a :  7ff   001   000  00 0=always         nop
                0000b :  000   000   000  00 0=always         nop
                0000c :  000   000   000  0f 0=always   sub_int64
                0000d :  000   000   000  00 0=always         nop
                0000e :  000   000   7fe  00 0=always         nop
                0000f :  7fe   7ff   000  00 0=always         nop
                00010 :  000   000   000  00 0=always         nop
                00011 :  000   000   000  07 0=always   add_int64
                00012 :  000   000   000  00 0=always         nop
                00013 :  000   000   7ff  79 0=always  exit_bytes
                00014 :  000   000   000  00 0=always         nop
                """, trace);
    }

    /**
     * A concatenation reads the words of its operands, each with the code of its length in the two low
     * bits of the middle field past its address (8 bytes: 3, 6 bytes: 2), and writes the target's range.
     */
    @Test
    void concatenation() throws Exception {
        Expression s = global("s", StringType.withLength(8));
        Expression t = global("t", StringType.withLength(6));
        Expression u = global("u", StringType.withLength(16));
        String trace = compile(assign(u, b.add(s, t)));
        assertEquals("""
                clock : addr1 addr2 addr3 op cond  branch
                -----------------------------------------
                00000 :  7fa   7fb   000  02 0=always           \s
                00001 :  7fd   803   000  03 0=always           \s
                00002 :  7fc   802   000  03 0=always           \s
                00003 :  000   000   000  04 0=always           \s
                00004 :  000   000   000  00 0=always         nop
                00005 :  000   000   000  00 0=always         nop
                00006 :  000   000   000  00 0=always         nop
                00007 :  000   000   000  00 0=always         nop
                00008 :  000   000   000  00 0=always         nop
                00009 :  000   000   000  00 0=always         nop
                0000a :  000   000   000  00 0=always         nop
                0000b :  000   000   000  00 0=always         nop
                0000c :  000   000   000  79 0=always  exit_bytes
                0000d :  000   000   000  00 0=always         nop
                """, trace);
    }

    /** With the globals taking all registers but one, the two temporaries find no room. */
    @Test
    void registersRunOut() throws Exception {
        for (int i = 0; i < Region.GLOBAL.size() - 3; i++) {
            global("g" + i);
        }
        AllocationException e = assertThrows(AllocationException.class, () -> compile(
                assign(y, b.binary(BinaryOp.MUL, b.add(x, LongLiteral.of(5)), b.binary(BinaryOp.SUB, x, LongLiteral.of(3))))));
        assertEquals(Region.GLOBAL, e.getSettings());
    }
}
