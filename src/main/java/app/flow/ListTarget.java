/*
 * Adds nodes to one of a GraphNode's two lists, chosen by prepend (true for the first list, false
 * for the second). With insertAt -1 nodes go through addFirst or addSecond; otherwise each is
 * inserted at insertAt, which then advances, so a start of 3 puts successive nodes at 3, 4 and 5
 * in emission order.
 */
package app.flow;

public class ListTarget extends Target {

  final GraphNode list;
  final boolean prepend;

  ListTarget(GraphNode list, boolean k) {
    this(list, k, -1);
  }

  ListTarget(GraphNode list2, boolean k, int ad) {
    list = list2;
    prepend = k;
    insertAt = ad;
  }

  int insertAt;

  @Override
  void add(FlowNode j) {
    if (prepend) {
      if (insertAt == -1) list.addFirst(j);
      else {
        list.insertFirst(insertAt++, j);
      }
    } else if (insertAt == -1) {
      list.addSecond(j);
    } else {
      list.insertSecond(insertAt++, j);
    }
  }

  @Override
  GraphNode getList() {
    return list;
  }

  @Override
  public String toString() {
    return prepend ? list.firstList.toString() : list.secondList.toString();
  }
}
