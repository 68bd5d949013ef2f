/*
 * Records one cost together with every ArgsHolder that reached it, so that ConversionResolver can
 * collect ties and report an ambiguous match.
 */
package expr;

import java.util.ArrayList;
import java.util.List;

class Candidate {

    final int cost;
    final List candidates; // <ArgsHolder>

    Candidate(int cost, ArgsHolder candidate) {
        this.cost = cost;
        // The list starts with the first candidate at this cost; later candidates with equal cost
        // are appended by the resolver.
        this.candidates = new ArrayList(3);
        this.candidates.add(candidate);
    }
}
