package app.flow;

import java.util.Comparator;

/**
 * Orders Integer objects by value.
 */
final class IntComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return Integer.compare(((Integer)first).intValue(), ((Integer)second).intValue());
    }
}
