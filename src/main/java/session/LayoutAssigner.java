/*
 * Packs integer symbols into shared memory slots, using each symbol's flags as its bit width, and
 * builds the expressions that read each symbol back. assign collects the plan's data symbols into
 * SlotGroups and hands them to a PlanVisitor. assignSlots sizes each group's backing array and
 * maps every symbol to a bit-extraction expression from gatherBits.
 */
package session;

import app.workflow.ConfigHolder;
import app.workflow.ContainerNode;
import app.workflow.FlowElement;
import app.workflow.ValueSource;
import app.workflow.WorkflowException;
import codegen.CompilerContext;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.Symbol;
import types.ArrayType;
import types.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutAssigner
{
    private final CompilerContext context;
    private final ExpressionBuilder builder;


    static boolean hasData(Symbol item)
    {
        // A symbol takes part in packing only when its flags, used as its bit width, are positive.
        return item.getFlags() > 0;
    }


    public LayoutAssigner(CompilerContext context)
    {
        this.context = context;
        this.builder = context.getEvaluator();
    }

    private Expression gatherBits(Symbol symbol, Expression slot, int pos, int bitSize)
    {
        // take sub-sequence of bits from partial values of a memory slot
        int unit = pos / bitSize;
        // Example with bitSize 64, pos 60 and a 10-bit symbol: unit is 0 and offset 60, so the
        // first piece is 4 bits of word 0 shifted right by 60. The loop then adds 6 bits of word
        // 1, shifted left by 4.
        int offset = pos % bitSize;
        int bits = symbol.getFlags();

        int width = Math.min(bitSize - offset, bits);
        Expression expr = this.builder.bitAnd(
            this.builder.unsignedShiftRight(
                this.builder.withConstant(slot, unit++), offset),
            (1L << width) - 1L);

        // Each further word supplies up to bitSize bits, placed above the i bits already gathered.
        for (int i = width; bits > i;) {
            width = Math.min(bitSize, bits - i);
            expr = this.builder.bitOr(expr,
                this.builder.shiftLeft(
                    this.builder.bitAnd(
                        this.builder.withConstant(slot, unit++), (1L << width) - 1L), i));
            i += width;
        }
        return expr;
    }

    private Map assignSlots(FlowElement node, List groups)
    {
        Map bound = new LinkedHashMap();
        for (SlotGroup group: (List<SlotGroup>)groups) {
            // Element size in bits. A group type wider than the word type replaces it as the array
            // element, and its size must be a whole multiple of the word size.
            int bits = group.type.getSizeIn(this.context.getTypeFactory(), false) * 8;
            DataType type = this.context.getTypeFactory().getWordType();
            int bitSize = type.getSizeIn(this.context.getTypeFactory(), false) * 8;

            if (bits > bitSize) {
                // adjust type
                assert bits % bitSize == 0;
                type = group.type;
                bitSize = bits;
            }
            assert bitSize % bits == 0;

            // group.count is rounded up to whole elements, so 100 with 64-bit elements gives 2.
            int count = (group.count + bitSize - 1) / bitSize;
            ArrayType var = new ArrayType(type, count);

            // coerce to occupy slot and apply bit access expr
            Expression slot = this.builder.coerce(
                this.builder.ref((Symbol)group.symbols.get(0), true), var);

            // The first symbol's reference, coerced to the array type, stands for the whole slot.
            // pos advances by each symbol's bit width, so the symbols sit back to back.
            int pos = 0;
            for (Symbol input: (List<Symbol>)group.symbols) {
                bound.put(input, gatherBits(input, slot, pos, bitSize));
                pos += input.getFlags();
            }
        }
        return bound;
    }

    private void reserveSlots(ValueSource scope, List list)
    {
    }

    void assign(FlowElement plan)
    {
        // gather slot groups
        List slots = null;
        SlotGroup curr = null;
        for (Symbol sink: (List<Symbol>)plan.getSymbols()) {
            if (hasData(sink)) {
                assert sink.getType().isInteger();
                if (slots == null) {
                    slots = new ArrayList();
                }
                // A new group starts when none is open or the open group refuses the symbol;
                // symbols without data do not close the open group.
                if (curr == null || !curr.accepts(sink)) {
                    slots.add(curr = new SlotGroup(sink));
                }
            }
        }

        if (slots != null) {
            assert !slots.isEmpty();

            // visit subtree to find slot ranges
            plan.accept(new PlanVisitor(this), slots);
        }
    }

    final void onPlan(FlowElement plan, List list)
    {
    }

    private void applyLayouts(FlowElement plan, Map chart)
    {
        // apply allocations to slot loaders and stores
        assert !(plan instanceof ConfigHolder);

        try {
            List containers = plan.collectNodesOfType(ContainerNode.class, false);
            // Every symbol's expression is bound on every container node in the plan.
            for (Map.Entry entry: (Set<Map.Entry>)chart.entrySet()) {
                Symbol slot = (Symbol)entry.getKey();
                for (ContainerNode node: (List<ContainerNode>)containers) {
                    node.bind(slot, (Expression)entry.getValue());
                }
            }
        }
        catch (WorkflowException ex) {
            // unreachable
            assert false: ex;
        }
    }
}
