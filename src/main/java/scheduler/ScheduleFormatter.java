package scheduler;

import java.util.List;

/**
 * Prints the regions of a scheduling graph as a tree.
 */
final class ScheduleFormatter {
  private ScheduleFormatter() {
  }

  /** Formats the regions, starting at the root (the first of the list). */
  static String format(List regions) {
    StringBuilder buf = new StringBuilder();
    if (!regions.isEmpty()) {
      append(buf, (RegionNode) regions.get(0), "");
    }
    return buf.toString();
  }

  private static void append(StringBuilder buf, RegionNode region, String indent) {
    buf.append(indent).append("region ").append(region.getIndex()).append('\n');
    for (int i = 0; i < region.size(); i++) {
      buf.append(indent).append("  ").append(region.getInstruction(i)).append('\n');
    }
    for (Object child : region.getTrueChildren()) {
      buf.append(indent).append(" true:\n");
      append(buf, (RegionNode) child, indent + "  ");
    }
    for (Object child : region.getSuccessors()) {
      buf.append(indent).append(" false:\n");
      append(buf, (RegionNode) child, indent + "  ");
    }
  }
}
