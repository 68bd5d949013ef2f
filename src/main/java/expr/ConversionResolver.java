/*
 * Chooses among overloaded ArgsHolder candidates for a list of call values. First it keeps the
 * candidates whose spec count fits the value count. Then it sums a conversion rank per value from
 * TypeConverter and keeps the lowest total. Candidates with incompatible types drop out quietly. A
 * tie at the best cost throws ExpressionList carrying the tied candidates.
 */
package expr;

import app.workflow.ValueHolder;
import java.util.ArrayList;
import java.util.List;
import types.ArrayType;
import types.DataType;

public class ConversionResolver {

    private final TypeConverter converter = new TypeConverter();

    /**
     * Returns the rank of converting the value's type to the spec's type. A rank that is not
     * better than CONVERSION throws IncompatibleTypesException, and resolve catches it to discard
     * the candidate.
     */
    private int conversionRank(ValueHolder r, Argument arg) throws IncompatibleTypesException {
        final ConversionRank k = converter.rank(r.getType(), arg.getType());
        if (!k.isBetterThan(ConversionRank.CONVERSION)) throw new IncompatibleTypesException(r.getType(), arg.getType());
        return k.rank;
    }

    private int variadicConversionRank(ValueHolder r, Argument arg) throws IncompatibleTypesException {
        assert arg.isVariadic();
        final DataType type = arg.getType();
        DataType valueType = r.getType();
        // A variable-length value that is not a string is ranked by its element type, which
        // assumes it is an ArrayType. Strings are ranked as whole values.
        if (valueType.isVariableLength() && !valueType.isString()) {
            valueType = ((ArrayType) r.getType()).getElement();
        }
        final ConversionRank k = converter.rank(valueType, type);
        if (!k.isBetterThan(ConversionRank.CONVERSION)) throw new IncompatibleTypesException(r.getType(), type);
        return k.rank;
    }

    // picks the candidate whose arguments need the cheapest conversions
    public ArgsHolder resolve(final List candidates, ValueHolder... args) throws ExpressionList {
        // Costs are summed per candidate and the lowest wins. For example, costs 3 and 1 pick the
        // second candidate, while costs 1 and 1 throw ExpressionList with both. No survivors,
        // including an empty input list, gives null.
        final List applicable = filterApplicable(candidates, args);
        Candidate arg = null;
        for (int i = 0, count = 0; i < applicable.size(); ++i) {
            try {
                // The total is reset because count is declared once in the loop header and shared
                // across candidates.
                count = 0;
                final ArgsHolder candidate = (ArgsHolder) applicable.get(i);
                final Argument[] specs = candidate.getArgSpecs();
                final int argCount = specs.length;
                final int valueCount = args.length;
                // With at least as many specs as values, each value is ranked against its spec,
                // and a variadic spec stops the loop. When specs outnumber values,
                // filterApplicable ensured specs[valueCount] is variadic, so it is matched by zero
                // values and never ranked.
                if (argCount >= valueCount) {
                    for (int j = 0; j < valueCount; ++j) {
                        if (specs[j].isVariadic()) {
                            assert argCount == valueCount;
                            count += variadicConversionRank(args[j], specs[j]);
                            break;
                        }
                        count += conversionRank(args[j], specs[j]);
                    }
                } else {
                    // With fewer specs than values, the first argCount-1 values are ranked
                    // plainly, then the value at the variadic position is ranked against the
                    // variadic spec. For example, 2 specs and 4 values ranks value 0 against spec
                    // 0 and value 1 against spec 1.
                    int arity = argCount - 1;
                    for (int j = 0; j < arity; ++j) {
                        count += conversionRank(args[j], specs[j]);
                    }
                    assert specs[arity].isVariadic();
                    count += variadicConversionRank(args[arity], specs[arity]);
                }
                // A strictly lower cost replaces the current best, and an equal cost joins its tie
                // list.
                if (arg == null || arg.cost > count) {
                    arg = new Candidate(count, candidate);
                } else if (arg.cost == count) {
                    arg.candidates.add(candidate);
                }
            } catch (IncompatibleTypesException e) {
            }
        }
        // Null means no candidate had compatible types for every ranked value.
        if (arg == null)
            return null;
        // Ambiguity is reported by throwing ExpressionList with all tied candidates rather than
        // picking one.
        if (arg.candidates.size() > 1) throw new ExpressionList(arg.candidates);
        return (ArgsHolder) arg.candidates.get(0);
    }

    /**
     * Keeps a candidate when its spec count equals the value count, or exceeds it with a variadic
     * spec at index valueCount, or falls short with a variadic last spec. Specs (a, b variadic)
     * pass with 1 or 3 values but fail with 0 values, since specs[0] is not variadic.
     */
    private List filterApplicable(final List sources, ValueHolder... args) {
        final ArrayList applicable = new ArrayList(sources.size());
        for (final ArgsHolder candidate : (List<ArgsHolder>) sources) {
            final Argument[] specs = candidate.getArgSpecs();
            final int argCount = specs.length;
            final int valueCount = args.length;
            if (argCount == valueCount) {
                applicable.add(candidate);
            } else if (argCount > valueCount) {
                if (specs[valueCount].isVariadic())
                    applicable.add(candidate);
            } else {
                if (argCount > 0 && specs[argCount - 1].isVariadic())
                    applicable.add(candidate);
            }
        }
        return applicable;
    }
}
