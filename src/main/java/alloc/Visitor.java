/*
 * Walks an expression tree and writes slots into the shared SlotTable, carrying the running offset
 * in a NodeInfo. An access node visits its base first, so info.offset holds the base's slot when
 * an array element, field or wrapper is placed relative to it. Values without a slot get fresh low
 * registers from the NodeAllocator, while input and output references start from their region's
 * offset. assignOffset and matchesValue reuse a slot already recorded.
 */
package alloc;

import expr.ArrayAccess;
import expr.TimeWindowOp;
import expr.ColumnAccess;
import expr.ColumnRef2;
import expr.Delegating;
import expr.DefaultVisitor;
import expr.Expression;
import expr.FunctionCall;
import expr.LongLiteral;
import expr.ObjectExpression;
import expr.Value;
import expr.VariableExpr;
import expr.VariableRef;
import lombok.SneakyThrows;
import memory.Region;
import memory.SlotTable;
import memory.TemplateSource;

class Visitor extends DefaultVisitor<NodeInfo> {
    private final SlotTable regs;

    private final TemplateSource layout;

    private final NodeList2 keys;

    final NodeAllocator allocator;

    Visitor(NodeAllocator allocator, NodeList2 keys, TemplateSource layout, SlotTable regs) {
        super();
        this.allocator = allocator;
        this.keys = keys;
        this.layout = layout;
        this.regs = regs;
    }

    /**
     * SneakyThrows lets ProfiledNode propagate even if it is a checked exception.
     */
    @SneakyThrows
    private int assignOffset(Expression x, int offset, NodeInfo info) {
        final int id = keys.indexOf(x);
        // An existing slot is returned unchanged, with no bounds check.
        int slotIndex = regs.get(id);

        if (slotIndex == -1) {
            // Example: with baseIndex 8, offset 12 and a region of size 16, 20 > 16 throws, and
            // the exception carries the current span.
            if (offset + info.baseIndex > info.location.size())
                throw new ProfiledNode(info.location, info.dataType);

            // The new slot is relative to the base slot in info.offset, e.g. base 16 plus offset
            // 12 gives slot 28.
            slotIndex = info.offset + offset;

            regs.set(id, slotIndex);
        }

        return slotIndex;
    }

    @Override
    public boolean enter(ArrayAccess x, NodeInfo info) {
        // Visit the array first so that info.offset becomes the array's slot.
        visit(x.getArray(), info);

        assert x.getIndex().isConstant();

        // itemSize holds the literal index.
        int itemSize = ((LongLiteral) x.getIndex()).toInt();

        // Example: index 3 of a type sized 4 gives 12 before fitting.
        int reqSize = itemSize * x.getType().getSizeIn(layout, true);

        // align offset and update
        reqSize = layout.fit(reqSize);

        info.offset = assignOffset(x, reqSize, info);
        return false; // do not visit sub-nodes
    }

    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public boolean enter(FunctionCall x, NodeInfo info) {
        assert x.getFunction() != TimeWindowOp.OLDGROUPVAL;
        // Calls get no slot of their own; returning true lets their arguments be visited.
        return true;
    }

    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public boolean enter(ColumnAccess alias, NodeInfo info) {
        // Record this access's span so that a ProfiledNode thrown below carries it.
        info.dataType = alias.getSpan();

        visit(alias.getExpr(), info);

        // The field offset is the layout's position for the access operator.
        int offset = layout.indexOf(alias.getOp());

        info.offset = assignOffset(alias, offset, info);
        return false;
    }

    @Override
    public boolean enter(Delegating store, NodeInfo info) {
        visit(store.getDelegate(), info);
        final int id = keys.indexOf(store);

        // The delegate's slot is copied directly, overwriting any recorded slot and skipping the
        // region check.
        regs.set(id, info.offset);
        return false;
    }

    @Override
    public boolean enter(VariableRef x, NodeInfo info) {
        switch (x.getName()) {
            case INPUT:
                info.location = Region.INPUT;
                break;
            case OUTPUT:
                info.location = Region.OUTPUT;
                break;
            default:
                assert false; // shouldn't be here
                return false; // do not visit
        }

        // The offset must still be 0, so the region's offset becomes the base rather than being
        // added to one.
        assert info.offset == 0;
        info.offset = info.location.offset();
        // When unassigned, the reference's slot is the region offset plus 0; info.offset keeps the
        // region offset either way.
        assignOffset(x, 0, info);
        return false;
    }

    @Override
    public boolean enter(ObjectExpression x, NodeInfo info) {
        return false; // don't descend into expression
    }

    @Override
    public boolean enter(ColumnRef2 x, NodeInfo info) {
        visit(x.getInner(), info);

        // Offset 0: the reference shares the slot of the inner expression it wraps.
        info.offset = assignOffset(x, 0, info);
        return false;
    }

    @Override
    protected boolean matchesValue(Value x, NodeInfo info) {
        final int id = keys.indexOf(x);
        int slotIndex = regs.get(id);

        // Fresh values take size units from the low registers and are not checked against the
        // region bound.
        if (slotIndex == -1) {
            int size = allocator.getSize(x);
            assert size > 0;

            info.offset = allocator.slotOf(size);

            regs.set(id, info.offset);
        } else {
            info.offset = slotIndex;
        }

        return false;
    }

    @Override
    protected boolean matchesVariableExprDefault(VariableExpr cast, NodeInfo info) {
        final int id = keys.indexOf(cast);
        // Copies whatever slot is recorded, -1 included, without allocating one.
        info.offset = regs.get(id);

        return false;
    }
}
