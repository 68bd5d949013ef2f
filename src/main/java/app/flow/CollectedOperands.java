package app.flow;

import app.compile.AddressMode;

/**
 * Operand rows and their address modes as collected by {@link ChunkCollector}.
 */
class CollectedOperands {
    final int[][] indices;
    final AddressMode[] types;

    CollectedOperands(int[][] indices,
					  AddressMode[] types) {
        this.indices = indices;
        this.types = types;
    }
}
