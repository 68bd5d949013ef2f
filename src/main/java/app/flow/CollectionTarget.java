/*
 * Target that adds each emitted flow node to a CopyableList and prints as that list.
 */
package app.flow;

import collections.CopyableList;

public class CollectionTarget extends Target {

  final CopyableList collection;

  CollectionTarget(CopyableList ad) {
    collection = ad;
  }

  @Override
  void add(FlowNode j) {
    collection.add(j);
  }

  @Override
  public String toString() {
    return collection.toString();
  }
}
