/*
 * Decides how a value of one DataType may be used where another is expected, and rewrites
 * expressions to fit. The public rank method dispatches on the kind of its first argument to a
 * per-kind table that grades the second argument as EXACT_MATCH, REINTERPRET, CONVERSION,
 * PROMOTION or EXTENSION, or throws IncompatibleTypesException. convert, coerce and
 * coerceDeclaration call rank with the expression's own type first and turn the grade into one of
 * four results: the unchanged expression, a wrapper, a folded literal or a cast. signaturesMatch
 * and its private helpers compare streams, collections, tuples and arrays structurally under
 * ConversionFlags, and fall back to rank for scalar kinds. binaryType, resolveType and
 * constantResultType compute operator result types; the class has no fields, so every answer
 * depends only on the arguments.
 */
package expr;

import app.workflow.FieldReferenceException;
import java.util.List;
import types.ArrayType;
import types.CollectionType;
import types.DataType;
import types.EnumType;
import types.StreamType;
import types.StringType;
import types.TupleType;
import types.UnsignedType;

public class TypeConverter {

    /**
     * Returns the operand type unchanged when it suits the operator, so NOT, ~ and - keep their
     * operand's type. Every operator other than NOT and BIT_NOT is checked with isSpecial. For
     * example, an integer under BIT_NOT comes back as that integer type, while a float under
     * BIT_NOT throws.
     */
    public DataType resolveType(UnaryOp context, DataType type) throws IncompatibleTypesException {
        // not takes a boolean, ~ an integer, - a number; an undefined operand was reported already
        if (!type.isUndefined() && (context == UnaryOp.NOT ? !type.isBoolean()
                                    : context == UnaryOp.BIT_NOT ? !type.isInteger() : !type.isSpecial())) {
            // The exception is built from the operator symbol alone and carries no types.
            throw new IncompatibleTypesException(context.getSymbol());
        }
        return type;
    }

    /**
     * Determine the common type of a list of expressions
     *
     * @param exprList The list of expressions
     * @param defaultExpr An optional expression whose type is also considered
     * @return The common type
     */
    public DataType selectCommonType(final List exprList, Expression defaultExpr) {
        // The first element's type is the starting point, so an empty list fails here in List.get.
        // Each element is cast to Expression, so the raw list must hold only Expressions.
        DataType baseType = ((Expression) exprList.get(0)).getType();

        // The other entries are examined only when the first type is variable length; otherwise
        // the first type is returned as is, even when later types differ.
        if (baseType.isVariableLength()) {
            // Variable-length types are handled as ArrayType, and this length seeds the running
            // maximum.
            int maxLength = ((ArrayType) baseType).getLength();

            for (int index = 1; index < exprList.size(); ++index) {
                DataType type = ((Expression) exprList.get(index)).getType();

                // Entries with fixed-length types are skipped, not rejected.
                if (type.isVariableLength()) {
                    int length = ((ArrayType) type).getLength();

                    // The strict comparison keeps the earliest type on a tie: lengths 5, 8, 8
                    // select the type at index 1.
                    if (length > maxLength) {
                        maxLength = length;
                        baseType = type;
                    }
                }
            }

            // The default expression is weighed last with the same strict test. With a list
            // maximum of 8, a default of length 10 wins, while a default of length 8 does not.
            if (defaultExpr != null) {
                DataType dstType = defaultExpr.getType();

                if (dstType.isVariableLength() && ((ArrayType) dstType).getLength() > maxLength) {
                    baseType = dstType;
                }
            }
        }

        return baseType;
    }

    /**
     * Two signatures match when they hold the same number of symbols and, position by position,
     * the names are equal (unless ConversionFlags.ignoresNames(flags)) and typeMatches accepts the
     * types. Order matters, so the same parameters in a different order do not match, and two
     * empty signatures match.
     */
    public boolean signaturesMatch(final SymbolTable sourceSignature, final SymbolTable destinationSignature, int flags) {
        if (sourceSignature.size() != destinationSignature.size()) {
            return false;
        }

        try {
            if (false) throw new FieldReferenceException(0);
            for (int index = 0; index < sourceSignature.size(); ++index) {
                Symbol srcParam = sourceSignature.getSymbol(index);
                Symbol dstParam = destinationSignature.getSymbol(index);

                // The first mismatch ends the scan. typeMatches receives the same flags, so nested
                // tuples and stream signatures are compared under the same rules.
                if ((!ConversionFlags.ignoresNames(flags) && !srcParam.getName().equals(dstParam.getName())) || !typeMatches(srcParam.getType(), dstParam.getType(), flags)) {
                    return false;
                }
            }

            return true;
        } catch (FieldReferenceException referenceExcpt) {
            assert false;
        }

        return true;
    }

    /**
     * ANY_STREAM is matched by identity and only on the destination side, where it accepts every
     * source stream. Otherwise the stream kinds must be equal, and a destination without a
     * signature accepts any signature of that kind; if it has one, the signatures are compared
     * recursively with the same flags.
     */
    private boolean streamMatches(StreamType srcStream, StreamType dstStream, int flags) {
        if (dstStream == StreamType.ANY_STREAM) {
            return true;
        }

        if (srcStream.getStreamKind() != dstStream.getStreamKind()) {
            return false;
        }

        return dstStream.getSignature() == null || signaturesMatch(srcStream.getSignature(), dstStream.getSignature(), flags);
    }

    /**
     * Follows the same pattern as streams. An identity ANY_COLLECTION destination accepts
     * anything, the collection kinds must agree, and a destination element type that isAny accepts
     * every source element; otherwise the element types are matched recursively.
     */
    private boolean collectionMatches(CollectionType srcCollection, CollectionType dstCollection, int flags) {
        if (dstCollection == CollectionType.ANY_COLLECTION) {
            return true;
        }

        if (srcCollection.getCollectionKind() != dstCollection.getCollectionKind()) {
            return false;
        }

        return dstCollection.getElement().isAny() || typeMatches(srcCollection.getElement(), dstCollection.getElement(), flags);
    }

    /**
     * Stream, collection, tuple and array sources are decided here and never reach rank; a tuple
     * is compared as a signature of its members. Every other kind, including a string not accepted
     * through the string flag, falls back to rank(srcType, dstType). It then passes only when that
     * grade isBetterThan EXTENSION, and a pair that rank cannot grade is simply a non-match.
     */
    private boolean typeMatches(DataType srcType, DataType dstType, int flags) {
        switch (srcType.getKind()) {
            case STREAM:
                if (!dstType.isStream()) {
                    return false;
                }

                return streamMatches((StreamType) srcType, (StreamType) dstType, flags);

            case COLLECTION:
                if (!dstType.isCollection()) {
                    return false;
                }

                return collectionMatches((CollectionType) srcType, (CollectionType) dstType, flags);

            case TUPLE:
                if (!dstType.isTuple()) {
                    return false;
                }

                return signaturesMatch(((TupleType) srcType).getMembers(), ((TupleType) dstType).getMembers(), flags);

            case ARRAY:
                // Any variable-length destination is accepted at this step and cast to ArrayType.
                // The element types must then match recursively, and the lengths must be equal
                // unless ConversionFlags.allowsAnyLength(flags): matching arrays of lengths 4 and
                // 6 pass only with that flag.
                if (!dstType.isVariableLength()) {
                    return false;
                }

                ArrayType srcArray = (ArrayType) srcType;
                ArrayType dstArray = (ArrayType) dstType;

                if (!typeMatches(srcArray.getElement(), dstArray.getElement(), flags)) {
                    return false;

                }

                return ConversionFlags.allowsAnyLength(flags) || srcArray.getLength() == dstArray.getLength();

            case STRING:
                // Without the flag, a string source is not rejected here; it continues to the rank
                // check below like any scalar.
                if (dstType.isString() && ConversionFlags.allowsStringConversion(flags)) {
                    return true;
                }
                break;
        }

        ConversionRank rank;

        try {
            rank = rank(srcType, dstType);
        } catch (IncompatibleTypesException e) {
            return false;
        }

        return rank.isBetterThan(ConversionRank.EXTENSION);
    }

    /**
     * Checked only when assertions are enabled. A composite type other than a string is never
     * expected to be graded CONVERSION, which convert would turn into literal folding or a cast.
     */
    private static void assertRank(DataType type, ConversionRank rank) {
        assert !type.isComposite() || type.isString() || rank != ConversionRank.CONVERSION;
    }

    /**
     * The grade from rank(srcType, dstType) selects the result: EXACT_MATCH returns expr itself
     * and REINTERPRET wraps it in a WrapExpression of the target type. The other grades either
     * return inside their case or drop to the shared path at the end. The method throws
     * IncompatibleTypesException when rank finds no grade, or when an explicit conversion cannot
     * be applied.
     */
    public Expression convert(Expression expr, DataType dstType, boolean isExplicit, StringValue defaultContext) throws IncompatibleTypesException {
        assert dstType != null;

        DataType srcType = expr.getType();
        ConversionRank rank = rank(srcType, dstType);

        assertRank(srcType, rank);

        switch (rank) {
            case EXACT_MATCH:
                return expr;

            case REINTERPRET:
                return new WrapExpression(expr, dstType);

            case CONVERSION:
                if (isExplicit) {
                    // An explicit CONVERSION is done only on a literal whose isSpecial agrees with
                    // the target's, and it is folded at once through LiteralValue.convertTo;
                    // anything else is a mismatch. A non-explicit CONVERSION skips this step and
                    // goes to the shared path.
                    if (srcType.isSpecial() != dstType.isSpecial() || !(expr instanceof LiteralValue)) {
                        throw mismatchError(srcType, dstType);
                    }

                    return ((LiteralValue) expr).convertTo(dstType, defaultContext);
                }
                break;

            case PROMOTION:
                // A promotion within the integer family or within the float family needs no cast
                // node. Constant values are converted in place, and other expressions are returned
                // with their type unchanged. A promotion across families, such as integer to
                // float, goes on to the shared path.
                if ((srcType.isInteger() && dstType.isInteger()) || (srcType.isFloat() && dstType.isFloat())) {
                    if (expr instanceof Value) {
                        return ((Value) expr).convertTo(dstType, defaultContext);
                    }

                    return expr;
                }
                break;

            case EXTENSION:
                // A composite source graded EXTENSION is returned as is; a scalar source with that
                // grade goes on to the shared path.
                if (srcType.isComposite()) {
                    return expr;
                }
                break;
        }

        // Constant values are converted directly, so only non-constant expressions become a
        // CastExpression.
        if (expr instanceof Value) {
            return ((Value) expr).convertTo(dstType, defaultContext);
        }

        // The conversion kind is looked up from the original pair, before the string target may be
        // replaced below.
        ConversionType cast = ConversionType.findConversion(srcType, dstType);

        // A string target of length 0 is given a concrete length: that of defaultContext when
        // present, otherwise srcType.getSize(). For example, with no defaultContext and a source
        // whose getSize() is 8, the cast targets StringType.withLength(8).
        if (dstType.isString() && ((StringType) dstType).getLength() == 0) {
            dstType = StringType.withLength(defaultContext == null ? srcType.getSize() : defaultContext.getLength());
        }

        return new CastExpression(cast, dstType, expr, defaultContext);
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw mismatchError(...) and
     * the branch visibly ends there.
     */
    private IncompatibleTypesException mismatchError(DataType dstType, DataType srcType) {
        return new IncompatibleTypesException(dstType, srcType);
    }

    /**
     * Grades two collections by position. A second argument that is ANY_COLLECTION by identity, or
     * whose element type isAny, is an EXTENSION, and different collection kinds throw. Otherwise
     * the grade is that of the element types: same-kind collections of INT32 and INT64 grade as
     * rank(INT32, INT64), a PROMOTION.
     */
    private ConversionRank rank(CollectionType dstType, CollectionType srcType) throws IncompatibleTypesException {
        if (srcType == CollectionType.ANY_COLLECTION) {
            return ConversionRank.EXTENSION;
        }

        if (dstType.getCollectionKind() != srcType.getCollectionKind()) {
            throw mismatchError(dstType, srcType);
        }

        if (srcType.getElement().isAny()) {
            return ConversionRank.EXTENSION;
        }

        return rank(dstType.getElement(), srcType.getElement());
    }

    /**
     * Equal types are always EXACT_MATCH, and so is a second argument that is DataType.ANY_TYPE by
     * identity. Otherwise the kind of the first argument selects a table that grades the second.
     * Stream, collection and array pairs recurse structurally. A kind with no case here, such as a
     * tuple, throws IncompatibleTypesException, as does a structural kind paired with a
     * non-matching kind.
     */
    public ConversionRank rank(DataType dstType, DataType srcType) throws IncompatibleTypesException {
        if (dstType.equals(srcType)) {
            return ConversionRank.EXACT_MATCH;
        }

        if (srcType == DataType.ANY_TYPE) {
            return exactRank(dstType, srcType);
        }

        switch (dstType.getKind()) {
            case STREAM:
                if (srcType.isStream()) {
                    return streamRank((StreamType) dstType, (StreamType) srcType);
                }
                break;

            case COLLECTION:
                if (srcType.isCollection()) {
                    return rank((CollectionType) dstType, (CollectionType) srcType);
                }
                break;

            case ARRAY:
                // Array pairs are graded by their element types alone, so lengths never affect the
                // grade. Any variable-length second argument is cast to ArrayType and accepted at
                // this step.
                if (srcType.isVariableLength()) {
                    ArrayType srcArray = (ArrayType) dstType;
                    ArrayType dstArray = (ArrayType) srcType;

                    return rank(srcArray.getElement(), dstArray.getElement());
                }
                break;

            case STRING:
                // From here on, each scalar kind hands only the second argument to its table, and
                // each table names its own kind in the error it throws. For example,
                // rank(INT16_TYPE, INT32_TYPE) reaches int16Rank, where INT32 is a PROMOTION.
                return stringRank(srcType);

            case FLOAT64:
                return float64Rank(srcType);

            case MONEY:
                return moneyRank(srcType);

            case INT08:
                return int08Rank(srcType);

            case INT16:
                return int16Rank(srcType);

            case INT32:
                return int32Rank(srcType);

            case INT64:
                return int64Rank(srcType);

            case UINT08:
                return uint08Rank(srcType);

            case UINT16:
                return uint16Rank(srcType);

            case UINT32:
                return uint32Rank(srcType);

            case UINT64:
                return uint64Rank(srcType);

            case FLOAT32:
                return float32Rank(srcType);

            case TIMESTAMP:
                return timestampRank(srcType);

            case CHARACTER:
                return characterRank(srcType);

            case BOOLEAN:
                return booleanRank(srcType);

            case ENUM:
                // An enum first argument is graded through its base type unless both types are
                // equal.
                return enumRank((EnumType) dstType, srcType);
        }

        throw mismatchError(dstType, srcType);
    }

    /**
     * An ANY_STREAM second argument is an EXTENSION, and so is one of the same stream kind with no
     * signature. The same kind with signatures that match under flags 0 is an EXACT_MATCH, and
     * every other pair throws.
     */
    private ConversionRank streamRank(StreamType dstType, StreamType srcType) throws IncompatibleTypesException {
        if (srcType == StreamType.ANY_STREAM) {
            return ConversionRank.EXTENSION;
        }

        if (dstType.getStreamKind() == srcType.getStreamKind()) {
            if (srcType.getSignature() == null) {
                return ConversionRank.EXTENSION;
            }

            if (signaturesMatch(dstType.getSignature(), srcType.getSignature(), 0)) {
                return ConversionRank.EXACT_MATCH;
            }
        }

        throw mismatchError(dstType, srcType);
    }

    /**
     * Only a string second argument can pair with a boolean, and it grades as a CONVERSION; any
     * other kind throws.
     */
    private ConversionRank booleanRank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
                return ConversionRank.CONVERSION;
        }

        throw mismatchError(DataType.BOOLEAN_TYPE, srcType);
    }

    /**
     * With a character first argument, UINT08 grades EXACT_MATCH, STRING and INT08 are CONVERSION,
     * the wider integers and TIMESTAMP are PROMOTION, and the float and money kinds are EXTENSION;
     * any other kind throws.
     */
    private ConversionRank characterRank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
                return ConversionRank.CONVERSION;

            case INT16:
            case INT32:
            case INT64:
            case UINT16:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;

            case UINT08:
                return ConversionRank.EXACT_MATCH;
        }

        throw mismatchError(DataType.CHARACTER_TYPE, srcType);
    }

    /**
     * Every integer kind, STRING, TIMESTAMP and CHARACTER are CONVERSION, FLOAT64 is a PROMOTION
     * and MONEY is an EXTENSION. Booleans, enums and structural kinds throw.
     */
    private ConversionRank float32Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case FLOAT64:
                return ConversionRank.PROMOTION;

            case MONEY:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.FLOAT32_TYPE, srcType);
    }

    /**
     * Every listed scalar kind is a CONVERSION, and this table has no PROMOTION or EXTENSION
     * grades. BOOLEAN, ENUM and structural kinds throw.
     */
    private ConversionRank float64Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case MONEY:
            case INT08:
            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case FLOAT32:
            case TIMESTAMP:
            case CHARACTER:
                return ConversionRank.CONVERSION;
        }

        throw mismatchError(DataType.FLOAT64_TYPE, srcType);
    }

    /**
     * Only STRING is a CONVERSION. The other integer kinds, TIMESTAMP, CHARACTER and ENUM are
     * PROMOTION, and the float and money kinds are EXTENSION.
     */
    private ConversionRank int08Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
                return ConversionRank.CONVERSION;

            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
            case CHARACTER:
            case ENUM:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.INT8_TYPE, srcType);
    }

    /**
     * STRING, INT08, UINT08 and CHARACTER are CONVERSION. INT32, INT64, UINT16, UINT32, UINT64 and
     * TIMESTAMP are PROMOTION, and the float and money kinds are EXTENSION.
     */
    private ConversionRank int16Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case UINT08:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case INT64:
            case INT32:
            case UINT16:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.INT16_TYPE, srcType);
    }

    /**
     * STRING, the 8- and 16-bit integers and CHARACTER are CONVERSION. INT64, UINT32, UINT64,
     * TIMESTAMP and ENUM are PROMOTION, and the float and money kinds are EXTENSION.
     */
    private ConversionRank int32Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case UINT08:
            case UINT16:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case INT64:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
            case ENUM:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.INT32_TYPE, srcType);
    }

    /**
     * STRING, CHARACTER, every signed integer below 64 bits and UINT08 to UINT32 are CONVERSION.
     * Only UINT64 and TIMESTAMP are PROMOTION, and the float and money kinds are EXTENSION.
     */
    private ConversionRank int64Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case INT32:
            case UINT08:
            case UINT16:
            case UINT32:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case UINT64:
            case TIMESTAMP:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.INT64_TYPE, srcType);
    }

    /**
     * Like float64Rank, every listed scalar kind is a CONVERSION, FLOAT64 included; there are no
     * other grades.
     */
    private ConversionRank moneyRank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case FLOAT64:
            case INT08:
            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case FLOAT32:
            case TIMESTAMP:
            case CHARACTER:
                return ConversionRank.CONVERSION;
        }

        throw mismatchError(DataType.MONEY_TYPE, srcType);
    }

    /**
     * A STRING second argument is an EXACT_MATCH whatever its length, because only the kind is
     * tested. Every scalar kind, BOOLEAN included, is a CONVERSION, while ENUM and structural
     * kinds throw.
     */
    private ConversionRank stringRank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
                return ConversionRank.EXACT_MATCH;

            case FLOAT64:
            case MONEY:
            case INT08:
            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case FLOAT32:
            case TIMESTAMP:
            case CHARACTER:
            case BOOLEAN:
                return ConversionRank.CONVERSION;
        }

        throw mismatchError(DataType.STRING_TYPE, srcType);
    }

    /**
     * INT64 and UINT64 are REINTERPRET, which convert turns into a WrapExpression rather than a
     * cast. The narrower integers, STRING and CHARACTER are CONVERSION, and the float and money
     * kinds are EXTENSION.
     */
    private ConversionRank timestampRank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case INT32:
            case UINT08:
            case UINT16:
            case UINT32:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case INT64:
            case UINT64:
                return ConversionRank.REINTERPRET;

            case TIMESTAMP:
                return ConversionRank.EXACT_MATCH;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.TIMESTAMP_TYPE, srcType);
    }

    /**
     * CHARACTER is an EXACT_MATCH, mirroring characterRank, where UINT08 is one. STRING and INT08
     * are CONVERSION, while the other integers (UINT08 included), TIMESTAMP and ENUM are
     * PROMOTION.
     */
    private ConversionRank uint08Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
                return ConversionRank.CONVERSION;

            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
            case ENUM:
                return ConversionRank.PROMOTION;

            case CHARACTER:
                return ConversionRank.EXACT_MATCH;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.UINT8_TYPE, srcType);
    }

    /**
     * STRING, INT08, INT16, UINT08 and CHARACTER are CONVERSION. INT32, INT64, UINT32, UINT64 and
     * TIMESTAMP are PROMOTION, and the float and money kinds are EXTENSION.
     */
    private ConversionRank uint16Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case UINT08:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case INT32:
            case INT64:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.UINT16_TYPE, srcType);
    }

    /**
     * STRING, CHARACTER, the 8- and 16-bit integers and INT32 are CONVERSION. INT64, UINT32,
     * UINT64, TIMESTAMP and ENUM are PROMOTION, and the float and money kinds are EXTENSION.
     */
    private ConversionRank uint32Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case INT32:
            case UINT08:
            case UINT16:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case INT64:
            case UINT32:
            case UINT64:
            case TIMESTAMP:
            case ENUM:
                return ConversionRank.PROMOTION;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.UINT32_TYPE, srcType);
    }

    /**
     * INT64 and UINT64 are EXACT_MATCH, and TIMESTAMP is REINTERPRET, mirroring timestampRank. The
     * narrower integers, STRING and CHARACTER are CONVERSION, the float and money kinds are
     * EXTENSION, and this table has no PROMOTION.
     */
    private ConversionRank uint64Rank(DataType srcType) throws IncompatibleTypesException {
        switch (srcType.getKind()) {
            case STRING:
            case INT08:
            case INT16:
            case INT32:
            case UINT08:
            case UINT16:
            case UINT32:
            case CHARACTER:
                return ConversionRank.CONVERSION;

            case INT64:
            case UINT64:
                return ConversionRank.EXACT_MATCH;

            case TIMESTAMP:
                return ConversionRank.REINTERPRET;

            case FLOAT64:
            case MONEY:
            case FLOAT32:
                return ConversionRank.EXTENSION;
        }

        throw mismatchError(DataType.UINT64_TYPE, srcType);
    }

    /**
     * Equal types match exactly; otherwise the grade is whatever rank gives the enum's base type
     * against the second argument.
     */
    private ConversionRank enumRank(EnumType dstType, DataType srcType) throws IncompatibleTypesException {
        if (dstType.equals(srcType)) {
            return ConversionRank.EXACT_MATCH;
        }

        return rank(dstType.getBaseType(), srcType);
    }

    /**
     * Ignores both arguments, so any pairing with ANY_TYPE grades EXACT_MATCH.
     */
    private ConversionRank exactRank(DataType dstType, DataType srcType) {
        return ConversionRank.EXACT_MATCH;
    }

    /**
     * Works out the result in order. Undefined operands borrow the other's type, logical operators
     * demand booleans and an enum on the right is settled at once. Timestamp operands then
     * restrict which operators apply, and finally a table keyed by the left kind picks the result.
     * The method throws IncompatibleTypesException for unsupported pairs and OperationException
     * when the operator cannot apply to a timestamp.
     */
    private DataType computeBinaryType(BinaryOp op, DataType leftType, DataType rightType) throws IncompatibleTypesException, OperationException {
        // Two undefined operands cannot be resolved and throw. With one undefined, both sides take
        // the known type, so undefined + INT32 is typed as INT32 + INT32.
        if (leftType.isUndefined()) {
            if (rightType.isUndefined()) {
                throw mismatchError(leftType, rightType);
            }

            leftType = rightType;
        } else if (rightType.isUndefined()) {
            rightType = leftType;
        }

        if (op.isLogical()) {
            if (!leftType.isBoolean()) {
                throw mismatchError(leftType, DataType.BOOLEAN_TYPE);
            }

            if (!rightType.isBoolean()) {
                throw mismatchError(rightType, DataType.BOOLEAN_TYPE);
            }
        }

        // For a non-enum left, the pair is accepted when typeMatches(right, left, 0) holds, and
        // the result is the left type. Two enums must be equal. This early return means the table
        // below never sees an enum on the right.
        if (rightType.isEnum()) {
            if (!leftType.isEnum()) {
                if (!typeMatches(rightType, leftType, 0)) {
                    throw mismatchError(leftType, rightType);
                } else {
                    return leftType;
                }
            } else if (leftType.equals(rightType)) {
                return leftType;
            }

            throw mismatchError(leftType, rightType);
        }

        // ADD needs a non-timestamp integer on the right, SUB a timestamp or an integer, and MUL,
        // DIV and MOD an integer. Any other operator must satisfy op.isNumeric(). Passing these
        // checks only permits the operation; the result type still comes from the table below.
        if (leftType.isTimestamp()) {
            switch (op) {
                case ADD:
                    if (rightType.isTimestamp() || !rightType.isInteger()) {
                        throw new OperationException();
                    }
                    break;

                case SUB:
                    if (!rightType.isTimestamp() && !rightType.isInteger()) {
                        throw new OperationException();
                    }
                    break;

                case MUL:
                    if (!rightType.isInteger()) {
                        throw new OperationException();
                    }
                    break;

                case DIV:
                case MOD:
                    if (!rightType.isInteger()) {
                        throw new OperationException();
                    }
                    break;

                default:
                    if (!op.isNumeric()) {
                        throw new OperationException();
                    }
            }
        } else if (rightType.isTimestamp()) {
            switch (op) {
                case ADD:
                    if (leftType.isTimestamp() || !leftType.isInteger()) {
                        throw new OperationException();
                    }
                    break;

                case SUB:
                    if (!leftType.isTimestamp()) {
                        throw new OperationException();
                    }
                    break;

                case MUL:
                    if (!leftType.isInteger()) {
                        throw new OperationException();
                    }
                    break;

                default:
                    if (!op.isNumeric()) {
                        throw new OperationException();
                    }
            }
        }

        switch (leftType.getKind()) {
            case STRING:
            case ARRAY:
                // Strings and arrays combine only with a variable-length right operand whose
                // element type is equal to theirs, and the longer type wins. For example, lengths
                // 12 and 10 give the left type, while a tie such as 10 and 10 gives the right.
                if (rightType.isVariableLength()) {
                    ArrayType leftArray = (ArrayType) leftType;
                    ArrayType rightArray = (ArrayType) rightType;

                    if (leftArray.getElement().equals(rightArray.getElement())) {
                        if (leftArray.getLength() > rightArray.getLength()) {
                            return leftArray;
                        } else {
                            return rightArray;
                        }
                    }
                }
                break;

            case UINT08:
            case UINT16:
            case UINT32:
                // typed as with the operands swapped (the rows below list these on the right);
                // of two unsigned types the wider one
                if (!(rightType instanceof UnsignedType)) {
                    // For example, UINT08 with INT32 is retyped as INT32 with UINT08, whose row
                    // returns INT32. The swapped call runs every earlier check again with the
                    // operands exchanged.
                    return computeBinaryType(op, rightType, leftType);
                }
                // The sizes come from getSizeIn(null, false), and on equal sizes the left type is
                // kept.
                return rightType.getSizeIn(null, false) > leftType.getSizeIn(null, false) ? rightType : leftType;

            // The row is chosen by the left kind and the column by the right; pairs not listed
            // fall through to the exception after the switch. For example, INT08 with FLOAT32
            // returns FLOAT32.
            case INT08:
                switch (rightType.getKind()) {
                    case INT08:
                    case CHARACTER:
                        return leftType;

                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case FLOAT32:
                    case FLOAT64:
                    case MONEY:
                    case TIMESTAMP:
                        return rightType;
                }
                break;

            case INT16:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case UINT08:
                    case CHARACTER:
                        return leftType;

                    case INT32:
                    case INT64:
                    case UINT16:
                    case UINT32:
                    case FLOAT32:
                    case FLOAT64:
                    case MONEY:
                    case TIMESTAMP:
                        return rightType;
                }
                break;

            case INT32:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case UINT08:
                    case UINT16:
                    case CHARACTER:
                        return leftType;

                    case INT64:
                    case UINT32:
                    case UINT64:
                    case FLOAT32:
                    case FLOAT64:
                    case MONEY:
                    case TIMESTAMP:
                        return rightType;
                }
                break;

            case INT64:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case CHARACTER:
                        return leftType;

                    case FLOAT32:
                    case FLOAT64:
                    case MONEY:
                    case UINT64:
                    case TIMESTAMP:
                        return rightType;
                }
                break;

            case UINT64:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case UINT64:
                    case CHARACTER:
                        return leftType;

                    case FLOAT32:
                    case FLOAT64:
                    case MONEY:
                    case TIMESTAMP:
                        return rightType;
                }
                break;

            case FLOAT32:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case UINT64:
                    case FLOAT32:
                    case TIMESTAMP:
                        return leftType;

                    case FLOAT64:
                    case MONEY:
                        return rightType;
                }

                break;

            // FLOAT64 on the left yields FLOAT64 against every integer, float, money or timestamp
            // right operand.
            case FLOAT64:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case UINT64:
                    case FLOAT32:
                    case FLOAT64:
                    case MONEY:
                    case TIMESTAMP:
                        return leftType;
                }
                break;

            // MONEY keeps its type against integers, FLOAT32 and MONEY, and yields to FLOAT64.
            case MONEY:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case UINT64:
                    case FLOAT32:
                    case MONEY:
                        return leftType;

                    case FLOAT64:
                        return rightType;
                }
                break;

            // A timestamp combined with an integer or a timestamp stays a timestamp, while a float
            // operand makes the result that float type.
            case TIMESTAMP:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case UINT64:
                    case TIMESTAMP:
                        return leftType;

                    case FLOAT32:
                    case FLOAT64:
                        return rightType;
                }
                break;

            // A character with any integer becomes that integer type; only two characters stay a
            // character.
            case CHARACTER:
                switch (rightType.getKind()) {
                    case INT08:
                    case INT16:
                    case INT32:
                    case INT64:
                    case UINT08:
                    case UINT16:
                    case UINT32:
                    case UINT64:
                        return rightType;

                    case CHARACTER:
                        return leftType;
                }
                break;

            case BOOLEAN:
                if (rightType.isBoolean()) {
                    return leftType;
                }
                break;

            // An enum on the left combines only with its own base type and yields that base type,
            // so the enum type is dropped. The assertion relies on the enum-on-right branch above
            // having already returned or thrown.
            case ENUM:
                assert !rightType.isEnum();

                if (((EnumType) leftType).getBaseType().equals(rightType)) {
                    return rightType;
                }

                throw mismatchError(leftType, rightType);
        }

        // Carries only the operator symbol, not the offending types.
        throw new IncompatibleTypesException(op.getSymbol());
    }

    /**
     * Only one side can still be undefined here, because computeBinaryType throws when both are.
     * That side receives the result type through setType. For example, under ADD an undefined left
     * operand with an INT16 right operand is given INT16.
     */
    public DataType binaryType(BinaryOp op, Expression leftExpr, Expression rightExpr) throws IncompatibleTypesException, OperationException {
        DataType leftType = leftExpr.getType();
        DataType rightType = rightExpr.getType();

        DataType resultType = computeBinaryType(op, leftType, rightType);

        if (leftType.isUndefined()) {
            leftExpr.setType(resultType);
        } else if (rightType.isUndefined()) {
            rightExpr.setType(resultType);
        }

        return resultType;
    }

    /**
     * Picks a result type from the operator and the three given types. Comparisons and AND/OR are
     * always boolean, timestamp arithmetic yields a timestamp or INT64, and string ADD sums
     * lengths. Every case not caught returns leftType.
     */
    public DataType constantResultType(BinaryOp op, DataType leftType, DataType rightType, DataType constType) {
        switch (op) {
            case EQ:
            case NEQ:
            case LT:
            case LTE:
            case GT:
            case GTE:
            case AND:
            case OR:
                return DataType.BOOLEAN_TYPE;

            case ADD:
                // A timestamp plus an integer in either position, across rightType and constType,
                // gives a timestamp.
                if ((rightType.isTimestamp() && constType.isInteger()) || (rightType.isInteger() && constType.isTimestamp())) {
                    return DataType.TIMESTAMP_TYPE;
                }

                // constType is cast to StringType, so it must be a string whenever rightType is;
                // lengths 5 and 3 give StringType.withLength(8).
                if (rightType.isString()) {
                    return StringType.withLength(((StringType) rightType).getLength() + ((StringType) constType).getLength());
                }
                break;

            case DIV:
                // DIV with a MONEY leftType yields FLOAT64. Any other DIV has no break and
                // continues into the MOD rule below.
                if (leftType.isMoney()) {
                    return DataType.FLOAT64_TYPE;
                }
            case MOD:
                // With a timestamp rightType, the result is constType, which must be an integer.
                if (rightType.isTimestamp()) {
                    assert constType.isInteger();

                    return constType;
                }
                break;

            case SUB:
                // A timestamp minus a timestamp gives INT64, and a timestamp minus an integer
                // gives a timestamp; other SUB pairs return leftType.
                if (rightType.isTimestamp()) {
                    if (constType.isTimestamp()) {
                        return DataType.INT64_TYPE;
                    } else if (constType.isInteger()) {
                        return DataType.TIMESTAMP_TYPE;
                    }
                }
                break;

            case MUL:
                // A timestamp times an integer, in either position, gives a timestamp.
                if (rightType.isTimestamp()) {
                    assert constType.isInteger();

                    return DataType.TIMESTAMP_TYPE;
                } else if (constType.isTimestamp()) {
                    assert rightType.isInteger();

                    return DataType.TIMESTAMP_TYPE;
                }
                break;
        }

        return leftType;
    }

    /**
     * Never throws. An EXACT_MATCH returns expr itself, and every other outcome, including no
     * grade at all, wraps expr in a WrapExpression of dstType. No literal folding or cast
     * selection happens here, unlike in convert.
     */
    public Expression coerce(Expression expr, DataType dstType) {
        assert dstType != null;

        DataType srcType = expr.getType();

        try {
            ConversionRank rank = rank(srcType, dstType);

            assertRank(srcType, rank);

            if (rank == ConversionRank.EXACT_MATCH) {
                return expr;
            }
        } catch (IncompatibleTypesException mismatchExcpt) {
            // fall back to wrapping the expression in an explicit cast
        }

        return new WrapExpression(expr, dstType);
    }

    /**
     * Follows the rule of coerce for declarations: an exact match returns the declaration itself,
     * and anything else becomes a WrapDeclaration of dstType.
     */
    public Declaration coerceDeclaration(Declaration declaration, DataType dstType) {
        assert dstType != null;

        DataType srcType = declaration.getType();

        try {
            ConversionRank rank = rank(srcType, dstType);

            assertRank(srcType, rank);

            if (rank == ConversionRank.EXACT_MATCH) {
                return declaration;
            }
        } catch (IncompatibleTypesException mismatchExcpt) {
            // fall back to wrapping the declaration in an explicit cast
        }

        return new WrapDeclaration(declaration, dstType);
    }
}
