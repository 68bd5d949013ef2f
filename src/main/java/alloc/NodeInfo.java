package alloc;

import memory.Segment;
import source.SourceSpan;

class NodeInfo {
    final int baseIndex;
    int offset;
    Segment location;
    SourceSpan dataType;

    NodeInfo(int baseIndex) {
        this.baseIndex = baseIndex;
    }
}
