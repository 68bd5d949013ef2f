/*
 * Pairs a target constant with the list of values that replace it.
 */
package session;

import expr.EnumConstant;

import java.util.List;

class ReplacementSpec {
  final EnumConstant target;
  final List values;
  ReplacementSpec(EnumConstant target, List values) {
    this.target = target;
    this.values = values;
  }
}
