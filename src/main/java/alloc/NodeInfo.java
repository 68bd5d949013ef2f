/*
 * Walk state the Visitor mutates: root size, running offset, region and span.
 */
package alloc;

import memory.Region;
import app.parse.Span;

class NodeInfo {
    final int baseIndex;
    int offset;
    Region location;
    Span dataType;

    NodeInfo(int baseIndex) {
        this.baseIndex = baseIndex;
    }
}
