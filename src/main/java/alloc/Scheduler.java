/*
 * Extends DistanceMetric with cycle assignment, reservation, count and capacity queries, and
 * minimum and maximum distances between instructions for an argument set.
 */
package alloc;

import app.compile.AbstractInstruction;
import java.util.Set;

public interface Scheduler extends DistanceMetric {
    void assign(int cycle, AbstractInstruction node);

    int getCount();

    int reserve(int cycle, AbstractInstruction instruction);

    int minDistance(AbstractInstruction producer, AbstractInstruction instruction, Set producedArgs);

    int getCapacity();

    int maxDistance(AbstractInstruction consumer, AbstractInstruction op, Set argspec);
}
