package app.compile;

import opcodes.CompareOpcode;

/**
 * Pairs a comparison opcode with a flag telling whether the result of the
 * comparison is to be negated
 *
 */
class ComparisonSpec {
  /**
   * The opcode is kept as given, and negation is recorded separately in the flag below.
   */
  final CompareOpcode comparison;

  final boolean negated;

  ComparisonSpec(CompareOpcode             comparison,
                 boolean   negated) {
    this.comparison = comparison;
    this.negated=negated;
  } // constructor

} // ComparisonSpec
