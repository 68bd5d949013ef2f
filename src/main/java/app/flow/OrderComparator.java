package app.flow;

import java.util.Comparator;

/**
 * Orders {@link Ordered} objects by their ids.
 */
final class OrderComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return Integer.compare(((Ordered)first).getId(), ((Ordered)second).getId());
    }
}
