/*
 * Reserves a per-value-source scratch block in the shared layout table, creating the table on
 * first use, and returns the table's last index.
 */
package app.codec;

import util.ByteUtils;
import app.workflow.ValueSource;
import session2.Transport;

class ScratchSizer
{
    final CompileState context;

    ScratchSizer(CompileState context)
    {
        this.context = context;
    }

    int computeBlockIndex(ValueSource vs, NodeWrapper fe)
    {
        if (context.scope == null)
            context.scope = new LayoutTable(context.options);
        int stackElemSize = context.options.sizeOf(vs, false);
        int availableBytes = vs.getSourceRef().getConfig().getTransport() == Transport.TCP
            ? 536
            : 1520;
        // Ceiling division of the byte budget by element size: 536 bytes with 10-byte elements
        // gives 53 remainder 6, rounded up to 54.
        int requiredStackSize = availableBytes / stackElemSize;
        if (availableBytes % stackElemSize != 0)
        {
            requiredStackSize += 1;
        }
        int dataSize = TemplateCompiler.computeFieldSize(vs, true, context);
        int dataWanted = ByteUtils.bitsToBytes(dataSize * requiredStackSize);
        int byteCount = stackElemSize - 1;
        // A result above 32768 only raises an alert; the entry stays and its index is returned.
        if (context.scope.addEntry(byteCount, dataSize * 32, dataWanted * 32, fe)
            > 32768)
            context.reporter.reportAlert(vs.getName(), vs.getObserved());
        return context.scope.getCount() - 1;
    }
}
