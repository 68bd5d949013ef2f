/*
 * List contract with explicit copying, range removal and sub-list views, where subList defaults to
 * subListView.
 */
package collections;

import java.util.List;

public interface CopyableList extends Cloneable, List {

    CopyableList copy();

    void removeRange(int fromIndex, int toIndex);

    CopyableList subListView(int fromIndex, int toIndex);

    @Override
    Object[] toArray();

    @Override
    default List subList(int fromIndex, int toIndex) {
        return subListView(fromIndex, toIndex);
    }
}
