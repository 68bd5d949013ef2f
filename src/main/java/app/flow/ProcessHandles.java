package app.flow;

import alloc.NodeList2;
import codec.IntStack;
import expr.Node2;

class ProcessHandles extends VisitContext {
    static final int[] EMPTY_IDS = new int[0];
    private final OperandIndexer indexer;
    final IntStack logSlots = new IntStack(128);
    final IntStack extraSlots = new IntStack(32);
    final IntStack messageFilterSlots = new IntStack(32);
    final IntStack adapterSlots = new IntStack(32);
    final IntStack timerSlots = new IntStack(32);
    final int nanotimeId;
    final int outputSizeId;
    final int socketsId;

    public ProcessHandles(FlowGraph flowGraph, NodeList2 allocator) {
        super(flowGraph, allocator);
        indexer = new OperandIndexer(this);
        nanotimeId = allocator.allocateSymbol(new NamedSymbol("$$nanotime", true));
        outputSizeId = allocator.allocateSymbol(new NamedSymbol("$$outputSize", true));
        socketsId = allocator.allocateSymbol(new NamedSymbol("$$sockets", true));
    }

    public void submit(Node2 node) {
        int[][] indices = this.resolveAll(node);
        RegionNode region = new RegionNode(indices[0], indices[1], node);
        this.emitNode(graph.newBlockNode(region));
    }

    int adapterId(int index) {
        return lookupOrAllocate(adapterSlots, index, "$$adapter$");
    }

    protected int[][] resolveAll(Node2 node) {
        return indexer.collect(node, sink);
    }

    protected int[][] resolveRanges(Node2 node, int rangeIndex) {
        return indexer.collect(node, rangeIndex, sink);
    }

    // Returns the cached symbol id for the slot, allocating a new symbol on first use.
    private int lookupOrAllocate(IntStack table, int index, String prefix) {
        int nodeIndex;
        if (table.size() > index && (nodeIndex = table.get(index)) != 0) {
            return nodeIndex;
        }
        NamedSymbol symbol = new NamedSymbol(prefix + index, true);
        nodeIndex = this.sink.allocateSymbol(symbol);
        table.set(index, nodeIndex);
        return nodeIndex;
    }

    int messageFilterId(int index) {
        return lookupOrAllocate(messageFilterSlots, index, "$$messageFilter$");
    }

    int logId() {
        NamedSymbol symbol = new NamedSymbol("$$log$" + logSlots.size(), true);
        int nodeIndex = this.sink.allocateSymbol(symbol);
        logSlots.append(nodeIndex);
        return nodeIndex;
    }

    // Concatenates all slot tables followed by the three fixed ids.
    int[] packIds() {
        int[] result = new int[logSlots.size() + extraSlots.size() + messageFilterSlots.size() + adapterSlots.size() + timerSlots.size() + 3];
        int pos = 0;
        System.arraycopy(logSlots.toArray(false), 0, result, pos, logSlots.size());
        pos += logSlots.size();
        System.arraycopy(extraSlots.toArray(false), 0, result, pos, extraSlots.size());
        pos += extraSlots.size();
        System.arraycopy(messageFilterSlots.toArray(false), 0, result, pos, messageFilterSlots.size());
        pos += messageFilterSlots.size();
        System.arraycopy(adapterSlots.toArray(false), 0, result, pos, adapterSlots.size());
        pos += adapterSlots.size();
        System.arraycopy(timerSlots.toArray(false), 0, result, pos, timerSlots.size());
        pos += timerSlots.size();
        result[pos++] = nanotimeId;
        result[pos++] = outputSizeId;
        result[pos++] = socketsId;
        assert pos == result.length;
        return result;
    }

    int timerId(int index) {
        return lookupOrAllocate(timerSlots, index, "$$timer$");
    }
}
