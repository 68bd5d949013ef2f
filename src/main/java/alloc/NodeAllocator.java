/*
 * Assigns storage slots to one graph's nodes for an instruction level. Fixed slots are written
 * into a SlotTable, and Region requests are returned for nodes that still need space. buildNodes
 * drives the work, walking node ids from 1. Temporaries and phantoms get new or dependent Regions,
 * inputs, outputs and variables go to place, and listed constants go to resolveConst. A node that
 * simplifies to a constant takes its simplified node's slot plus a derived extent, and that node
 * is first laid out through the Visitor when it has no slot. A placement of -1 marks an unplaced
 * node throughout.
 */
package alloc;

import app.flow.Instruction;
import app.flow.Successors;
import expr.Expression;
import expr.LongLiteral;
import expr.Wrapper;
import layout.LayoutAttrs;
import memory.SlotTable;
import memory.TemplateSource;
import model3.Context;
import bits.IntSet;

/**
 * Allocates nodes within a constrained register space according to type widths.
 */
public class NodeAllocator {
    private final Context ctx;
    private final SlotTable placement;
    private final TemplateSource layout;

    private final Visitor visitor;
    /**
     * The result of derive must be a LongLiteral; extend and buildNodes cast it.
     */
    private final Simplifier sizes;
    private final NodeList2 graph;

    public NodeAllocator(NodeList2 graph, TemplateSource layout, SlotTable placement, Context ctx) {
        this.graph = graph;
        this.layout = layout;
        this.placement = placement;
        this.ctx = ctx;
        // The Visitor shares this placement table and calls back into slotOf and getSize for
        // values.
        visitor = new Visitor(this, graph, layout, placement);
        sizes = new Simplifier(layout);
    }

    private void allocate(Expression node) {
        // baseIndex is the node's fitted size; the Visitor checks it against the region size
        // before writing a slot.
        NodeInfo info = new NodeInfo(getSize(node));
        // Layout starts in the register region; the Visitor switches to INPUT or OUTPUT when it
        // meets such a variable reference.
        info.location = ctx.getRegisters().region();
        info.dataType = node.getSpan();

        visitor.visit(node, info);
    }

    private void place(Expression node, int id, int cycle, Region[] regions) {
        if (placement.get(id) == -1) {
            if (sizes.isConstant(node)) {
                Expression replacement = sizes.simplify(node);

                final int slotIndex = resolveSlot(replacement);
                assert slotIndex != -1;

                // Example: if the simplified node sits at slot 4 and derive gives 8, this node
                // gets slot 12.
                extend(node, id, slotIndex);
            } else {
                // The node stays unplaced and is described by a Region of its size, alignment
                // (default 1), padding (default 0) and cycle.
                placement.set(id, -1);
                int size = getSize(node);
                int alignment = LayoutAttrs.getAlignment(node);
                int padding = LayoutAttrs.getPadding(node);
                regions[id] = new Region(id, size, alignment, padding, cycle);
            }
        }
    }

    private int resolveSlot(Expression replacement) {
        int id = graph.indexOf(replacement);
        int slot = placement.get(id);

        // An unplaced simplified node is laid out on demand. The slot can still be -1 if the
        // Visitor writes none for that id, which buildNodes checks.
        if (slot == -1) {
            allocate(replacement);
            slot = placement.get(id);
        }

        return slot;
    }

    private int resolveConst(Expression node) {
        // id is the node's number in the context ordering, where the slot is stored and read.
        int id = ctx.getOrdering().indexOf(node);

        // This local shadows the field with the context's graph; the countOf check uses it, while
        // the lookup after allocate uses this.graph.
        NodeList2 graph = ctx.getGraph();

        // countOf gives 0 for a node with no number, so only an unnumbered constant is allocated
        // and copied.
        if (graph.countOf(node) == 0) {
            int originId = graph.indexOf(node);
            allocate(node);

            originId = this.graph.countOf(node);
            assert originId != 0;

            ctx.getPlacement().set(id, placement.get(originId));
        }

        return ctx.getPlacement().get(id);
    }

    /**
     * Takes size units from the low end of the context's register space; the Visitor uses it for
     * values that have no slot.
     */
    int slotOf(int size) {
        return ctx.getRegisters().allocateLow(size);
    }

    Region[] buildNodes(final Successors instruction) {
        int cycle = instruction.getLevel();
        Region[] regions = new Region[graph.size() * 2];
        // Only the first instruction's constant ids decide which CONSTANT nodes get a slot.
        IntSet constants = ((Instruction) instruction.getInstructions().get(0)).getConstantIds();

        for (int id = 1; id < graph.size(); id++) {
            Expression node = graph.get(id);
            // Node names not listed below are skipped.
            switch (node.getName()) {
                case TEMP:
                case PHANTOM:
                    assert node.getType() != null;

                    // A Region set earlier is kept, e.g. a DependentSlot that createOp stored at a
                    // later id.
                    if (regions[id] == null) {
                        if (node instanceof Wrapper && sizes.isConstant(node)) {
                            Expression replacement = sizes.simplify(node);
                            final int sameSlot = resolveSlot(replacement);

                            if (sameSlot != -1) { // the simplified node already has a slot
                                extend(node, id, sameSlot);
                            } else { // region depends on the region of the simplified node
                                DependentSlot dep = createOp(replacement, cycle, regions);
                                // alias is this node's derived offset from its simplified node,
                                // the same value extend adds.
                                int alias = ((LongLiteral) sizes.derive(node)).toInt();

                                placement.set(id, -1);
                                int size = getSize(node);
                                int alignment = LayoutAttrs.getAlignment(node);
                                int padding = LayoutAttrs.getPadding(node);
                                regions[id] = new Region(id, size, alignment, padding, cycle, dep, alias);
                            }
                        } else {
                            placement.set(id, -1);
                            int size = getSize(node);
                            int alignment = LayoutAttrs.getAlignment(node);
                            int padding = LayoutAttrs.getPadding(node);
                            regions[id] = new Region(id, size, alignment, padding, cycle);
                        }
                    }
                    break;
                case INPUT:
                case OUTPUT:
                case VARIABLE:
                    place(node, id, cycle, regions);
                    break;
                case CONSTANT:
                    if (constants.contains(id) && placement.get(id) == -1) {
                        resolveConst(node);
                    }
                    break;
            }
        }

        return regions;
    }

    private void extend(Expression node, int id, int slot) {
        int extent = ((LongLiteral) sizes.derive(node)).toInt();
        placement.set(id, slot + extent);
    }

    private DependentSlot createOp(Expression replacement, int cycle, Region[] regions) {
        DependentSlot dep = null;

        // Keyed by countOf, so repeated calls for one replacement share a single DependentSlot; a
        // plain Region already at that id is replaced.
        final int depId = graph.countOf(replacement);
        if (!(regions[depId] instanceof DependentSlot)) {
            int size = getSize(replacement);
            int alignment = LayoutAttrs.getAlignment(replacement);
            int padding = LayoutAttrs.getPadding(replacement);
            int indexRef = -1;
            regions[depId] = new DependentSlot(depId, size, alignment, padding, cycle, dep, indexRef);
        }

        return (DependentSlot) regions[depId];
    }

    final int getSize(Expression node) {
        // The size is the node's formatted layout size passed through layout.fit, the same call
        // the Visitor uses to align array offsets.
        return layout.fit(node.format(layout, true));
    }
}
