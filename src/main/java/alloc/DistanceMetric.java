/*
 * Reports earliest, latest and slack integers for an instruction; Scheduler extends it.
 */
package alloc;

import app.compile.AbstractInstruction;

public interface DistanceMetric {
    int earliest(AbstractInstruction instruction);

    int latest(AbstractInstruction instruction);

    int slack(AbstractInstruction instruction);
}
