package app.flow;

import alloc.Environment;
import alloc.NodeList2;
import alloc.Simplifier;
import app.compile.AbstractInstruction;
import app.compile.AddressMode;
import app.compile.InstructionFactory;
import app.diagnostics.MessageReporter;
import app.workflow.Typed;
import expr.BaseExpr2;
import expr.Expression;
import memory.TemplateSource;
import model3.Context;
import types.DataType;

import java.util.Map;

/**
 * The state of a {@link FilterCompiler} run: the resources of a
 * {@link ResourceContext} under the names the compiler uses, and the
 * destination the expression being compiled is assigned to.
 */
public class CompileContext extends ResourceContext {
    /** Creates the instructions. */
    final InstructionFactory instrs = channel;
    /** Numbers the operands. */
    final NodeList2 numbering = sink;
    /** Builds and folds expressions. */
    final ErrorTranslator exprs = resolver;
    /** The layout and the types of the target. */
    final TemplateSource types = memory;
    /** The session resources: stores, timers, tables and logs. */
    final Environment slots = sessionState;
    /** Resolves expressions to the slots holding them. */
    final Simplifier env = simplifier;
    final Context context = policy;
    final MessageReporter reporter = sink2;
    /** The slot of the time stamp counter. */
    final int nanotimeSlot = nanotimeId;
    /** The slot of the log the printf instructions write to. */
    final int printfOpcode = logId;
    /** Values pending for the exits, by name. */
    final Map pendingOutputs = pending2;

    CompileContext(FlowGraph flowGraph, NodeList2 allocator, Context policy, Environment session, MessageReporter reporter) {
        super(flowGraph, allocator, policy, session, reporter);
    }

    CompileContext(FlowGraph flowGraph, ResourceContext rc) {
        super(flowGraph, rc);
    }

    /** Takes the destination of the expression being compiled, or null; its operands have none. */
    BaseExpr2 currentDecl() {
        return takePending();
    }

    AddressMode modeOf(Expression expr) {
        return classify(expr);
    }

    AddressMode slotMode(int code) {
        return classifyHandle(code);
    }

    void addNode(FlowNode node) {
        emitNode(node);
    }

    void addInstr(AbstractInstruction instr) {
        emitNode(graph.newBlockNode(instr));
    }

    /** Returns the number of words (values of the base type) of a typed value. */
    int width(Typed value) {
        return allocateSlot(value.getType());
    }

    /** Returns the number of words (values of the base type) of a type. */
    int widthOf(DataType type) {
        return allocateSlot(type);
    }

    int byteSize(DataType type) {
        return lookupHandle(type);
    }

    /** Returns the number of words of a typed value. */
    int lengthOf(Typed value) {
        return allocateSlot(value.getType());
    }

    /** Returns the factor scaling a decimal to its integer representation. */
    int scale() {
        return resolveCurrentId();
    }

    /** Returns the number of decimal digits of a decimal's fraction. */
    int scaleDigits() {
        return currentProcessId();
    }

    int timerPortOf(int index) {
        return timerId(index);
    }

    int portOf(int index) {
        return socketId(index);
    }

    int tableUnit() {
        return getHashtablesId();
    }

    int tableOf(int index) {
        return hashtableId(index);
    }

    int writePort() {
        return getIoctlId();
    }

    void enterTarget(GraphNode node, boolean first) {
        pushList(node, first);
    }

    void enterBlock() {
        pushBlock();
    }

    void enterLoop() {
        pushLoop();
    }

    void closeBlock() {
        drainPending();
    }
}
