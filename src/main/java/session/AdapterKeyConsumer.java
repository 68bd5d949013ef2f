/*
 * For each merge-group key it is given, makes the key's adapter the result of the group's shared
 * symbol.
 */
package session;

import java.util.function.Consumer;

class AdapterKeyConsumer implements Consumer {
  final MergeGroup group;
  final AdapterMerger owner;
  AdapterKeyConsumer (AdapterMerger o, MergeGroup mg) {
    this.owner = o;
    this.group = mg;
  }

  public void applyKey(AdapterKey key) {
    group.symbol.setResult(key.adapter);
  }

  public void accept (Object key) {
    applyKey ((AdapterKey)key);
  }
}
