/*
 * Reads the configured header values of fixed tag pairs and builds two maps keyed by field name.
 * forwardPairs maps each field to its partner's value, and reversePairs maps each field to its own
 * value. A pair is skipped unless both of its fields are configured, and lookups return null for
 * any name not in a configured pair.
 */
package session;

import expr.StringValue;
import fix.dictionary.DictionaryView;
import fix.dictionary.FieldDef;
import fix.dictionary.UnknownFieldException;
import pairs.Config;
import pairs.Pair;
import session2.FixSession;

import java.util.HashMap;
import java.util.Map;

class LengthFieldPairs {
  /**
   * Header tags that are counterparts of each other; the value of one is
   * used for the other when the direction of a message is reversed.
   */
  private static final int[][] pairTags = {{49, 56}, {50, 57}, {142, 143}};

  final Map forwardPairs = new HashMap();

  final Map reversePairs = new HashMap();

  LengthFieldPairs(FixSession session) throws UnknownFieldException {
    Config header = session.header();
    DictionaryView dictionary = session.dictionary();
    for (int[] tags : pairTags) {
      // getFieldByNumber may throw UnknownFieldException, which propagates out of the constructor.
      FieldDef first = dictionary.getFieldByNumber(tags[0]);
      Pair firstPair = header.fields().get(first.name());
      if (firstPair == null)
        continue;
      StringValue firstValue = StringValue.of(firstPair.value().toString());
      FieldDef second = dictionary.getFieldByNumber(tags[1]);
      Pair secondPair = header.fields().get(second.name());
      if (secondPair == null)
        continue;
      StringValue secondValue = StringValue.of(secondPair.value().toString());
      // Example: configured A=x and B=y give forward A→y, B→x and reverse A→x, B→y.
      forwardPairs.put(first.name(), secondValue);
      forwardPairs.put(second.name(), firstValue);
      reversePairs.put(first.name(), firstValue);
      reversePairs.put(second.name(), secondValue);
    }

  }

  StringValue getCounterpart(String name) {
    return (StringValue) forwardPairs.get(name);
  }

  StringValue getReversePair(String name) {
    return (StringValue) reversePairs.get(name);
  }
}
