package app.flow;

import java.util.List;

/**
 * Captures the packed ids from recordIndices into a caller-supplied one-slot array.
 */
class ColoringPass extends Structurer<ProcessHandles> {
   final int[][] indexHolder;   final CostAnalyzer owner;

   ColoringPass(CostAnalyzer analyzer, int[][] holder) {
      super();
      owner = analyzer;
      indexHolder = holder;
   }

   // hands the packed ids back to the caller through the holder array
   @Override
   protected void recordIndices(List statements, ProcessHandles table) {
      super.recordIndices(statements, table);
      // Runs after the base recording, so the table holds everything that pass recorded before
      // packing.
      indexHolder[0] = table.packIds();
   }
}
