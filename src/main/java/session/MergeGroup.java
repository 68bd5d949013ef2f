/*
 * Groups one shared call frame with the core frames that reference it and the adapter keys found
 * among them.
 */
package session;

import app.workflow.CallFrame;
import collections.OpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MergeGroup {
  final CallFrame symbol;
  final List    members = new ArrayList();
  final Set     keys = new OpenHashSet();
  /**
   * Stays null until the group has several keys; then it maps each key to its new call frames.
   */
  Map keyToRefs;

  // used for rewriting the symbols
  Map namesByNode = new HashMap();
  Map membersByNode = new HashMap();

  MergeGroup(CallFrame symbol) {
    this.symbol = symbol;
  }
}
