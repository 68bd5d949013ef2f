/*
 * Per-compilation state an Allocator reads: width, graph and ordering, register allocator, slot
 * placement, nodes, mapping and named bindings.
 */
package model3;

import alloc.NodeList2;
import app.workflow.Binding;
import app.workflow.ContainerNode;
import java.util.List;
import memory.BlockAllocator;
import memory.SlotTable;

public interface Context {
    int getWidth();

    NodeList2 getGraph();

    BlockAllocator getRegisters();

    SlotTable getPlacement();

    NodeList2 getOrdering();

    List getNodes();

    ContainerNode getMapping();

    Binding getBinding(String name);
}
