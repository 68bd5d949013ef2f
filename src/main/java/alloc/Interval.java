/*
 * Bound thrown by Environment.execute, carrying a final start and end with getters.
 */
package alloc;

public class Interval extends Bound {
    private final int start;
    private final int end;

    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }
}
