package app.flow;

import alloc.Environment;
import alloc.NodeList2;
import alloc.Simplifier;
import app.compile.AddressMode;
import app.compile.InstructionFactory;
import app.diagnostics.MessageReporter;
import app.parse.Span;
import app.workflow.ValueHolder;
import codec.IntStack;
import expr.Expression;
import expr.LongLiteral;
import memory.TemplateSource;
import model3.Context;
import types.DataType;
import types.DecimalType;

import java.util.HashMap;
import java.util.Map;

public class ResourceContext extends VisitContext {
    final Context policy;
    final ErrorTranslator resolver;
    final InstructionFactory channel;
    final TemplateSource memory;
    final Map pending2;
    final MessageReporter sink2;
    final Environment sessionState;
    final Simplifier simplifier;
    final int logId;
    final int nanotimeId;
    final int hashtablesId;
    final int ioctlId;
    final IntStack socketSlots;
    final IntStack timerSlots;
    final IntStack hashtableSlots;
    Span span;

    ResourceContext(FlowGraph flowGraph, ResourceContext rc) {
        super(flowGraph, rc.sink);
        this.pending2 = new HashMap();
        this.channel = rc.channel;
        this.policy = rc.policy;
        this.sessionState = rc.sessionState;
        this.memory = rc.memory;
        this.resolver = rc.resolver;
        this.sink2 = rc.sink2;
        this.simplifier = rc.simplifier;
        this.socketSlots = rc.socketSlots;
        this.timerSlots = rc.timerSlots;
        this.hashtableSlots = rc.hashtableSlots;
        this.logId = rc.logId;
        this.nanotimeId = rc.nanotimeId;
        this.hashtablesId = rc.hashtablesId;
        this.ioctlId = rc.ioctlId;
    }

    protected ResourceContext(FlowGraph flowGraph, NodeList2 allocator, Context policy, Environment session, MessageReporter reporter) {
        super(flowGraph, allocator);
        this.pending2 = new HashMap();
        this.channel = session.getConfig();
        this.policy = policy;
        this.sessionState = session;
        this.memory = session.getState();
        this.resolver = new ErrorTranslator(session.getState(), reporter);
        this.sink2 = reporter;
        this.simplifier = new Simplifier(this.memory, this.resolver);
        this.socketSlots = new IntStack(16);
        this.timerSlots = new IntStack(16);
        this.hashtableSlots = new IntStack(16);
        this.logId = allocator.allocateSymbol(new PhantomHandle("$$log", true));
        this.nanotimeId = allocator.allocateSymbol(new PhantomHandle("$$nanotime", true));
        this.hashtablesId = allocator.allocateSymbol(new PhantomHandle("$$hashtables", true));
        this.ioctlId = allocator.allocateSymbol(new PhantomHandle("$$ioctl", true));
    }

    void drainPending() {
        Frame top = this.currentFrame();
        if (top.isOpen() || !top.isEnabled()) {
            this.emitNode(graph.newBlockNode(this.channel.createEmpty()));
            if (top.pending == top.target) {
                ListTarget original = top.pending;

                // Clear the shared pending target on this frame and every enclosing frame that holds it.
                do {
                    top.pending = null;
                    top = top.parent;
                } while (top.pending == original);
            }

        }
    }

    AddressMode classify(Expression expr) {
        return this.simplifier.isConstant(expr) ? AddressMode.DIRECT : AddressMode.INDIRECT;
    }

    AddressMode classifyHandle(int code) {
        return this.classify(this.sink.expressionAt(code));
    }

    int hashtableId(int index) {
        return lookupOrAllocate(hashtableSlots, index, "$$hashtableId$");
    }

    int getHashtablesId() {
        return hashtablesId;
    }

    // Returns the cached symbol id for the slot, allocating a phantom symbol on first use.
    private int lookupOrAllocate(IntStack table, int index, String prefix) {
        int code;
        if (table.size() > index && (code = table.get(index)) != 0) {
            return code;
        }
        PhantomHandle symbol = new PhantomHandle(prefix + index, true);
        code = this.sink.allocateSymbol(symbol);
        table.set(index, code);
        return code;
    }

    LongLiteral bindingFor(int address) {
        TemplateSource mem = this.memory;
        return LongLiteral.ofType(address, mem.baseType());
    }

    int getIoctlId() {
        return ioctlId;
    }

    int resolveCurrentId() {
        return DecimalType.powerOfTen(currentProcessId());
    }

    public int currentProcessId() {
        return DataType.MONEY_TYPE.scale();
    }

    int lookupHandle(DataType type) {
        return type.getSizeIn(memory, true);
    }

    int lookupHandleFor(ValueHolder holder) {
        return lookupHandle(holder.getType());
    }

    int findSlot(DataType type) {
        int size = type.getSizeIn(memory, true);
        return memory.lookupSlot(size, false);
    }

    int allocateSlot(DataType type) {
        int size = type.getSizeIn(this.memory, true);
        return this.memory.allocateSlot(size);
    }

    int findSlotFor(ValueHolder holder) {
        return this.allocateSlot(holder.getType());
    }

    int socketId(int index) {
        return lookupOrAllocate(this.socketSlots, index, "$$socketId$");
    }

    int timerId(int index) {
        return lookupOrAllocate(this.timerSlots, index, "$$timerId$");
    }
}
