/*
 * Bound thrown by Environment.log, holding a final start and end; it is distinct from
 * app.parse.Span in NodeInfo.
 */
package alloc;

public class Span extends Bound {
    private final int start;
    private final int end;

    public Span(int start, int end) {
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
