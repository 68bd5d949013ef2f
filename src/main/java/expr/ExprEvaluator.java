/*
 * Folds constant operands and simplifies expression trees. The static methods each switch on a
 * DataType kind or an operator enum and build new literal values. Kinds they do not handle raise
 * IncompatibleTypesException or ExprError. The instance methods implement the Evaluator callbacks:
 * eval* methods evaluate operands by passing this back to them, then hand the values to the static
 * methods. The simplify* methods rewrite trees: they drop identity and zero operands, regroup
 * constants, turn power-of-two multiply, divide and mod into shifts and masks, and push NOT
 * inward. Indexing that cannot read an element directly encodes the whole value into a ByteBuffer
 * and reads at an offset. Those buffers are cached per value in bufferCache, so an instance
 * carries state from one call to the next.
 */
package expr;

import alloc.ConstantFolder;
import codec.BufferUtil;
import memory.TemplateSource;
import types.*;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates and simplifies expressions, including partial constant folding.
 */
public class ExprEvaluator implements Evaluator {
  /**
   * Supplies the alignment used to round buffer sizes and is passed to every getSizeIn and resolve
   * call, so buffer sizes and element offsets all depend on it.
   */
  private final TemplateSource schema;
  /**
   * Passed with schema to every getSizeIn and resolve call; the one-argument constructor sets it
   * to true.
   */
  private final boolean packed;
  /**
   * Raw map from a value object to its encoded buffer. The shown code only adds entries, so a
   * buffer lives as long as this evaluator, and lookups depend on the keys' equals and hashCode.
   */
  private final Map bufferCache = new HashMap();
  private final TypeConverter memo = new TypeConverter();

  /**
   * Adds two values.
   */
  public static Value add(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // The switch goes by the operand type passed in, not by each value's own type. Every integral
    // kind and TIMESTAMP are added as longs, so the sum wraps on overflow and is not narrowed to
    // the declared width: INT08 100 + 100 gives 200.
    switch (type.getKind()) {
      case FLOAT64:
        return NumericConstant.of(left.isBoolean().doubleValue() + right.isBoolean().doubleValue());
      case FLOAT32:
        return NumericConstant.of(left.isBoolean().floatValue() + right.isBoolean().floatValue());
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case TIMESTAMP:
        return LongLiteral.of(left.isBoolean().longValue() + right.isBoolean().longValue());
      case STRING:
        // STRING addition is concatenation of asString, so it is not commutative; simplifyBinary
        // relies on this when it refuses to reorder string operands.
        return StringValue.of(left.asString() + right.asString());
      case UINT64:
        // Two's-complement addition gives the same 64 bits whether the operands are read as signed
        // or unsigned, so UINT64 needs no special path.
        return LongLiteral.of(left.isBoolean().longValue() + right.isBoolean().longValue());
      default:
        // typeError throws by itself; writing throw here only lets the compiler see that the
        // switch always ends.
        throw typeError("+", type);
    }
  }

  /**
   * Applies logical AND operator to two Boolean values.
   */
  public static Value logicalAnd(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case BOOLEAN:
        // Java && does not call right.asBoolean() when the left side is false.
        return BoolLiteral.valueOf(left.asBoolean() && right.asBoolean());
      default:
        throw typeError("and", type);
    }
  }

  /**
   * Applies a bitwise operator to operands of an integral type.
   */
  public static Value bitAnd(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // Only the eight integer kinds are accepted; TIMESTAMP, floats and MONEY are rejected even
    // though they may hold long values.
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return bitAndValues(left, right);
      default:
        throw typeError("&", type);
    }
  }

  /**
   * Applies a bitwise operator to integral operands.
   */
  public static Value bitAndValues(Value left, Value right) {
    // Performs no kind check; callers such as bitAnd must check first.
    return LongLiteral.of(left.isRecursive() & right.isRecursive());
  }

  /**
   * Applies a bitwise operator to operands of an integral type.
   */
  public static Value shiftLeft(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return shiftLeftValues(left, right);
      default:
        throw typeError("<<", type);
    }
  }

  /**
   * Applies a bitwise operator to integral operands.
   */
  public static Value shiftLeftValues(Value left, Value right) {
    // The count is cast to int, and Java masks a long shift count to its low six bits, so a count
    // of 65 shifts by 1.
    return LongLiteral.of(left.isRecursive() << (int) right.isRecursive());
  }

  /**
   * Applies a bitwise operator to an integral operand.
   */
  public static Value bitNot(DataType type, Value value) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return bitNotValue(value);
      default:
        throw typeError("~", type);
    }
  }

  /**
   * Applies a bitwise operator to an integral operand.
   */
  public static Value bitNotValue(Value value) {
    // Flips all 64 bits whatever the declared width, so ~5 gives -6 even for a UINT08 operand.
    return LongLiteral.of(~value.isRecursive());
  }

  /**
   * Applies a bitwise operator to operands of an integral type.
   */
  public static Value bitOr(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return bitOrValues(left, right);
      default:
        throw typeError("|", type);
    }
  }

  /**
   * Applies a bitwise operator to integral operands.
   */
  public static Value bitOrValues(Value left, Value right) {
    return LongLiteral.of(left.isRecursive() | right.isRecursive());
  }

  /**
   * Applies a bitwise operator to operands of an integral type.
   */
  public static Value shiftRight(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return shiftRightValues(left, right);
      default:
        throw typeError(">>", type);
    }
  }

  /**
   * Applies a bitwise operator to integral operands.
   */
  public static Value shiftRightValues(Value left, Value right) {
    // Arithmetic shift copies the sign bit: -8 >> 1 gives -4.
    return LongLiteral.of(left.isRecursive() >> (int) right.isRecursive());
  }

  /**
   * Applies a bitwise operator to operands of an integral type.
   */
  public static Value shiftRightUnsigned(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return shiftRightUnsignedValues(left, right);
      default:
        throw typeError(">>>", type);
    }
  }

  /**
   * Applies a bitwise operator to integral operands.
   */
  public static Value shiftRightUnsignedValues(Value left, Value right) {
    // Fills with zero bits: -8 >>> 60 gives 15, the top four bits of the pattern.
    return LongLiteral.of(left.isRecursive() >>> (int) right.isRecursive());
  }

  /**
   * Applies a bitwise operator to operands of an integral type.
   */
  public static Value bitXor(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return bitXorValues(left, right);
      default:
        throw typeError("^", type);
    }
  }

  /**
   * Applies a bitwise operator to integral operands.
   */
  public static Value bitXorValues(Value left, Value right) {
    return LongLiteral.of(left.isRecursive() ^ right.isRecursive());
  }

  /**
   * Divides two values.
   */
  public static Value divide(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // Integer division truncates toward zero (-7 / 2 is -3), and a zero long divisor makes Java
    // throw ArithmeticException. Float division by zero gives infinity or NaN instead.
    switch (type.getKind()) {
      case FLOAT64:
        return NumericConstant.of(left.isBoolean().doubleValue() / right.isBoolean().doubleValue());
      case FLOAT32:
        return NumericConstant.of(left.isBoolean().floatValue() / right.isBoolean().floatValue());
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
        return LongLiteral.of(left.isBoolean().longValue() / right.isBoolean().longValue());
      case UINT64:
        // The long bit pattern is read as an unsigned 64-bit number, so plain signed division
        // would be wrong once the top bit is set.
        return LongLiteral.of(unsignedDivide(left.isBoolean().longValue(), right.isBoolean().longValue()));
      default:
        throw typeError("/", type);
    }
  }

  // Unsigned 64-bit division: divides half of the dividend, then accounts for the doubled remainder and the low bit.
  static long unsignedDivide(long dividend, long divisor) {
    // A positive divisor fits the signed range, so the dividend is split into a non-negative half
    // plus its low bit.
    if (divisor > 0) {
      // Dividing by 1 returns the dividend unchanged and skips the split.
      if (divisor == 1)
        return dividend;
      // Shifting with >>> makes half non-negative, so the signed % and / that follow give correct
      // results.
      final long half = dividend >>> 1;
      final long lowBit = dividend & 1;
      // half % divisor is below divisor, but doubling it can pass Long.MAX_VALUE and wrap
      // negative.
      long halfRem = half % divisor << 1;
      long adj = 0;
      // On wrap, subtracting divisor wraps again to the true value minus one divisor, which is
      // then in range; adj puts that divisor back into the quotient.
      if (halfRem < 0) {
        halfRem -= divisor;
        adj = 1;
      }
      // rest is at most divisor, so rest / divisor adds 0 or 1.
      final long rest = halfRem % divisor + lowBit;
      // Example: dividend -1 (2^64-1), divisor 3. half%3 is 1, so halfRem is 2, with no wrap. rest
      // = 2 + 1 = 3, and the result is 2*3074457345618258602 + 0 + 0 + 1 = 6148914691236517205,
      // which is (2^64-1)/3.
      return (half / divisor << 1) + halfRem / divisor + adj + rest / divisor;
    }

    // A divisor with the top bit set is at least 2^63, so the quotient is 1 only when the dividend
    // is at least as large unsigned, and 0 otherwise. A zero divisor also reaches this point and
    // yields 0 without throwing.
    if (dividend < 0 && dividend >= divisor)
      return 1;
    return 0;
  }

  /**
   * Applies a relational operator.
   */
  public static BoolLiteral equal(DataType type, Value left, Value right) {
    // Only the equals of the two getValue results decides the answer; the type argument is not
    // read.
    return BoolLiteral.valueOf(left.getValue().equals(right.getValue()));
  }

  /**
   * Applies a binary operator to the values using the specified operand type.
   */
  public static Value applyBinary(BinaryOp op, DataType type, Value left, Value right) throws IncompatibleTypesException, ExprError {
    // Only dispatches; each target method does its own kind check and throws for kinds it does not
    // support.
    switch (op) {
      case AND:
        return logicalAnd(type, left, right);
      case OR:
        return logicalOr(type, left, right);
      case ADD:
        return add(type, left, right);
      case SUB:
        return subtract(type, left, right);
      case MUL:
        return multiply(type, left, right);
      case DIV:
        return divide(type, left, right);
      case MOD:
        return modulo(type, left, right);
      case BIT_OR:
        return bitOr(type, left, right);
      case BIT_XOR:
        return bitXor(type, left, right);
      case BIT_AND:
        return bitAnd(type, left, right);
      case BIT_LSHIFT:
        return shiftLeft(type, left, right);
      case BIT_RSHIFT:
        return shiftRight(type, left, right);
      case BIT_URSHIFT:
        return shiftRightUnsigned(type, left, right);
      case EQ:
        // Checked only when assertions are enabled. The comparison itself ignores type and goes by
        // the operands.
        assert(type.isBoolean());
      return equal(type, left, right);
      case NEQ:
        assert(type.isBoolean());
      return notEqual(type, left, right);
      case GT:
        assert(type.isBoolean());
      return greaterThan(type, left, right);
      case GTE:
        return greaterOrEqual(type, left, right);
      case LT:
        return lessThan(type, left, right);
      case LTE:
        return lessOrEqual(type, left, right);
      default:
        // Any operator without a case here ends in ExprError.
        throw new ExprError(op);
    }
  }

  /**
   * Applies a function call to the evaluated argument list.
   */
  public static Value applyFunction(TimeWindowOp fn, Value[] args) throws ParseErrorException {
    // Every case reads only args[0], so an empty array throws ArrayIndexOutOfBoundsException, and
    // extra arguments are ignored.
    switch (fn) {
      case ABS_INT64:
        // Math.abs(Long.MIN_VALUE) stays negative, since its positive counterpart does not fit in
        // a long.
        return LongLiteral.of(Math.abs(args[0].isBoolean().longValue()));
      case ABS_FLOAT64:
        return NumericConstant.of(Math.abs(args[0].isBoolean().doubleValue()));
      case ABS_MONEY:
        // The argument must be a DecimalConstant object, or the cast throws ClassCastException.
        return ((DecimalConstant) args[0]).abs();
      case COS:
        return NumericConstant.of(Math.cos(args[0].isBoolean().doubleValue()));
      case SIN:
        return NumericConstant.of(Math.sin(args[0].isBoolean().doubleValue()));
      case SQRT:
        // Math.sqrt of a negative number gives NaN, not an exception.
        return NumericConstant.of(Math.sqrt(args[0].isBoolean().doubleValue()));
    }

    // A function without a case falls out of the switch to this exception.
    throw new ParseErrorException();
  }

  /**
   * Converts the value to the target data type using the specified conversion type.
   */
  public static Value convert(ConversionType conversion, DataType type, Value value, StringValue format) throws EvaluationException {
    // type is the target type. format is read only by the timestamp conversions, where null means
    // the default DateFormat.
    switch (conversion) {
      case FLOAT64_TO_INT08:
      case FLOAT64_TO_INT16:
      case FLOAT64_TO_INT32:
      case FLOAT64_TO_INT64:
      case FLOAT64_TO_UINT08:
      case FLOAT64_TO_UINT16:
      case FLOAT64_TO_UINT32:
      case FLOAT64_TO_UINT64:

      case FLOAT32_TO_INT08:
      case FLOAT32_TO_INT16:
      case FLOAT32_TO_INT32:
      case FLOAT32_TO_INT64:
      case FLOAT32_TO_UINT08:
      case FLOAT32_TO_UINT16:
      case FLOAT32_TO_UINT32:
      case FLOAT32_TO_UINT64:
        assert type.isInteger();
        // No range check against the target width is made; the LongLiteral holds whatever
        // longValue returns.
        return LongLiteral.of(value.isBoolean().longValue());

      case FLOAT32_TO_MONEY:
      case FLOAT64_TO_MONEY:
        return DecimalConstant.fromDouble(value.isBoolean().doubleValue(), type);

      case INT08_TO_FLOAT64:
      case INT08_TO_FLOAT32:
      case INT16_TO_FLOAT64:
      case INT16_TO_FLOAT32:
      case INT32_TO_FLOAT64:
      case INT32_TO_FLOAT32:
      case INT64_TO_FLOAT64:
      case INT64_TO_FLOAT32:
      case UINT08_TO_FLOAT64:
      case UINT08_TO_FLOAT32:
      case UINT16_TO_FLOAT64:
      case UINT16_TO_FLOAT32:
      case UINT32_TO_FLOAT64:
      case UINT32_TO_FLOAT32:
        assert type.isFloat();
        // Floating targets of every width get a NumericConstant built from doubleValue.
        return NumericConstant.of(value.isBoolean().doubleValue());

      case INT08_TO_MONEY:
      case INT16_TO_MONEY:
      case INT32_TO_MONEY:
      case INT64_TO_MONEY:
      case UINT08_TO_MONEY:
      case UINT16_TO_MONEY:
      case UINT32_TO_MONEY:
      case UINT64_TO_MONEY:
        return DecimalConstant.fromLong(value.isBoolean().longValue(), type);

      case FLOAT64_TO_FLOAT32:
      case FLOAT32_TO_FLOAT64:
        // The same operand object is returned.
        return value;

      case INT08_TO_INT16:
      case INT08_TO_INT32:
      case INT08_TO_INT64:
      case INT16_TO_INT08:
      case INT16_TO_INT32:
      case INT16_TO_INT64:
      case INT32_TO_INT08:
      case INT32_TO_INT16:
      case INT32_TO_INT64:
      case INT64_TO_INT08:
      case INT64_TO_INT16:
      case INT64_TO_INT32:
      case UINT08_TO_INT16:
      case UINT08_TO_INT32:
      case UINT08_TO_INT64:
      case UINT16_TO_INT08:
      case UINT16_TO_INT16:
      case UINT16_TO_INT64:
      case UINT32_TO_INT08:
      case UINT32_TO_INT16:
      case UINT32_TO_INT64:
      case UINT64_TO_INT08:
        // The integer-to-integer conversions listed here return the operand object itself, with no
        // truncation or sign change to the target width.
        return value;

      case FLOAT64_TO_STR:
      case FLOAT32_TO_STR:
        return StringValue.ofDouble(value.isBoolean().doubleValue());

      case INT08_TO_STR:
      case INT16_TO_STR:
      case INT32_TO_STR:
      case INT64_TO_STR:
        return StringValue.ofLong(value.isBoolean().longValue());

      case UINT08_TO_STR:
      case UINT16_TO_STR:
      case UINT32_TO_STR:
        // Values of unsigned kinds up to 32 bits that are within range are non-negative in a long,
        // so signed formatting prints them correctly.
        return StringValue.ofLong(value.isBoolean().longValue());

      case STR_TO_FLOAT64:
      case STR_TO_FLOAT32:
        return NumericConstant.parse(value.asString());

      case STR_TO_INT08:
      case STR_TO_INT16:
      case STR_TO_INT32:
      case STR_TO_INT64:
      case STR_TO_UINT08:
      case STR_TO_UINT16:
      case STR_TO_UINT32:
        // Every integer target shares one LongLiteral parser; the target width is not checked.
        return LongLiteral.parse(value.asString());

      case STR_TO_MONEY:
        return DecimalConstant.fromString(value.asString(), type);

      // The long divided by 1,000,000 is treated as epoch milliseconds: 1,500,000,000 becomes
      // 1,500 ms.
      case TIMESTAMP_TO_STR:
        if (format == null)
          return StringValue.of(DateFormat.getInstance().format(
            new Date(value.isBoolean().longValue() / 1000000L)));

        // DateFormat.format accepts a Number as milliseconds. A SimpleDateFormat is built on every
        // call, so no formatter instance is shared between calls.
        return StringValue.of(new SimpleDateFormat(format.asString()).format(value.isBoolean().longValue() / 1000000L));

      // The parsed milliseconds are multiplied by 1,000,000 to return to the long's unit. Only
      // ParseException is wrapped; an invalid pattern's IllegalArgumentException from
      // SimpleDateFormat passes through.
      case STR_TO_TIMESTAMP:
        try {
          if (format == null)
            return LongLiteral.of(DateFormat.getInstance().parse(value.asString()).getTime() * 1000000L);

          return LongLiteral.of(new SimpleDateFormat(format.asString()).parse(value.asString()).getTime() * 1000000L);
        }
        catch (ParseException e) {
          throw new EvaluationException(e);
        }
      case MONEY_TO_STR:
        // toPlainString avoids exponent notation: a BigDecimal of 1E+3 prints as 1000.
        return StringValue.of(((DecimalConstant) value).getDecimalValue().toPlainString());
      case MONEY_TO_FLOAT32:
      case MONEY_TO_FLOAT64:
        return NumericConstant.of(value.isBoolean().doubleValue(), type);
      case MONEY_TO_INT08:
      case MONEY_TO_INT16:
      case MONEY_TO_INT32:
      case MONEY_TO_INT64:
      case MONEY_TO_UINT08:
      case MONEY_TO_UINT16:
      case MONEY_TO_UINT32:
      case MONEY_TO_UINT64:
        return LongLiteral.ofType(value.isBoolean().longValue(), type);

    }

    // Any conversion without a case here, UINT64_TO_STR among them, reaches this exception.
    throw new ExprError(conversion);
  }

  /**
   * Applies a NULL test operator.
   */
  public static Value applyNullTest(NullCheck check, Value value) throws ExprError {
    switch (check) {
      case IS_NULL:
        // The test is by identity against the NullValue.NULL instance, so a Java null argument
        // counts as not null.
        return BoolLiteral.valueOf(value == NullValue.NULL);
      case IS_NOT_NULL:
        return BoolLiteral.valueOf(value != NullValue.NULL);
    }
    throw new ExprError(check);
  }

  /**
   * Applies a unary operator to the value using the specified operand type.
   */
  public static Value applyUnary(UnaryOp op, DataType type, Value operand) throws IncompatibleTypesException, ExprError {
    // NEG, NOT and BIT_NOT go to the matching method, which checks the kind; other operators throw
    // ExprError.
    switch (op) {
      case NEG:
        return negate(type, operand);
      case NOT:
        return logicalNot(type, operand);
      case BIT_NOT:
        return bitNot(type, operand);
      default:
        throw new ExprError(op);
    }
  }

  /**
   * Applies a relational operator to two values.
   */
  public static BoolLiteral greaterThan(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // type is not read; compare picks the method from the left operand's own type.
    return BoolLiteral.valueOf(compare(left, right) > 0);
  }

  // The sign of left - right, found without the subtraction where it could overflow; strings in their order.
  private static double compare(Value left, Value right) throws IncompatibleTypesException {
    // Only left's kind is read; right is assumed to be of the same kind. The default path
    // subtracts using left's type, so floats return their difference, while kinds subtract
    // rejects, such as BOOLEAN and MONEY, throw IncompatibleTypesException.
    switch (left.getType().getKind()) {
      case STRING:
        // String.compareTo orders by UTF-16 code units, so "Z" sorts before "a".
        return left.asString().compareTo(right.asString());
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case TIMESTAMP:
        return Long.compare(left.isBoolean().longValue(), right.isBoolean().longValue());
      case UINT64:
        // Unsigned order puts -1 (2^64-1) above 1.
        return Long.compareUnsigned(left.isBoolean().longValue(), right.isBoolean().longValue());
      default:
        return subtract(left.getType(), left, right).isBoolean().doubleValue();
    }
  }

  /**
   * Applies a relational operator to two values.
   */
  public static BoolLiteral greaterOrEqual(DataType type, Value left, Value right) throws IncompatibleTypesException {
    return BoolLiteral.valueOf(compare(left, right) >= 0);
  }

  /**
   * True when the type is an integer kind, or when the number is a whole finite value: 4.0 gives
   * true, while 4.5, infinity and NaN give false (NaN is never equal to its floor).
   */
  private static boolean isIntegral(NumericLiteral numeric) {
    if (numeric.getType().isInteger())
      return true;

    Number value = numeric.computeNumber();
    return value.doubleValue() == Math.floor(value.doubleValue()) && !Double.isInfinite(value.doubleValue());
  }

  /**
   * Used by the divide and mod rewrites, which are only correct when no value is negative.
   */
  private static boolean isUnsignedType(DataType type) {
    switch (type.getKind()) {
      case UINT08:
      case UINT16:
      case UINT32:
      case UINT64:
        return true;
      default:
        return false;
    }
  }

  /**
   * Long.highestOneBit keeps only the top set bit, so the two are equal only when exactly one bit
   * is set: 8 gives 3, and 12 gives null. Zero also matches and gives 64, which is why both
   * callers' paths rule out a zero constant first.
   */
  private static LongLiteral powerOfTwoExponent(NumericLiteral numeric) {
    long value = numeric.computeNumber().longValue();
    long highest = Long.highestOneBit(value);

    if (value == highest)
      return LongLiteral.of(Long.numberOfTrailingZeros(highest));

    return null;
  }

  /**
   * Applies a relational operator to two values.
   */
  public static BoolLiteral lessThan(DataType type, Value left, Value right) throws IncompatibleTypesException {
    return BoolLiteral.valueOf(compare(left, right) < 0);
  }

  /**
   * Applies a relational operator to two values.
   */
  public static BoolLiteral lessOrEqual(DataType type, Value left, Value right) throws IncompatibleTypesException {
    return BoolLiteral.valueOf(compare(left, right) <= 0);
  }

  /**
   * Computes the remainder (modulo) of the division of the left value by the right value.
   * @param left the dividend
   * @param right the divisor
   */
  public static Value modulo(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // Java % takes the dividend's sign (-7 % 3 is -1), and a zero divisor throws
    // ArithmeticException. Float and MONEY kinds have no case and are rejected.
    switch (type.getKind()) {
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
        return LongLiteral.of(left.isBoolean().longValue() % right.isBoolean().longValue());
      case UINT64:
        return LongLiteral.of(unsignedModulo(left.isBoolean().longValue(), right.isBoolean().longValue()));
      default:
        throw typeError("%", type);
    }
  }

  // Unsigned 64-bit remainder, computed from half of the dividend and its low bit.
  static long unsignedModulo(long dividend, long divisor) {
    if (divisor > 0) {
      if (divisor == 1) {
        // Any value mod 1 is 0.
        return 0;
      } else {
        // Uses the same halving and doubled-remainder steps as unsignedDivide. Subtracting divisor
        // after a wrap brings halfRem back into range.
        final long half = dividend >>> 1;
        final long lowBit = dividend & 1;
        long halfRem = half % divisor << 1;
        if (halfRem < 0)
          halfRem -= divisor;
        // Example: dividend -1 (2^64-1), divisor 3. half%3 is 1, so halfRem is 2, and (2 % 3 + 1)
        // % 3 gives 0, since 2^64-1 is divisible by 3.
        return (halfRem % divisor + lowBit) % divisor;
      }
    } else if (dividend < 0 && dividend >= divisor) {
      return dividend - divisor;
    } else {
      return dividend;
    }
  }

  /**
   * Multiplies two values.
   */
  public static Value multiply(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // Long multiplication wraps on overflow. Its low 64 bits are the same for unsigned operands,
    // so UINT64 shares the signed path.
    switch (type.getKind()) {
      case FLOAT64:
        return NumericConstant.of(left.isBoolean().doubleValue() * right.isBoolean().doubleValue());
      case FLOAT32:
        return NumericConstant.of(left.isBoolean().floatValue() * right.isBoolean().floatValue());
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
        return LongLiteral.of(left.isBoolean().longValue() * right.isBoolean().longValue());
      case UINT64:
        return LongLiteral.of(left.isBoolean().longValue() * right.isBoolean().longValue());
      default:
        throw typeError("*", type);
    }
  }

  /**
   * Negates the value.
   */
  public static Value negate(DataType type, Value value) throws IncompatibleTypesException {
    // Long negation wraps: negating Long.MIN_VALUE gives Long.MIN_VALUE. For UINT64 the result is
    // the two's complement of the operand.
    switch (type.getKind()) {
      case FLOAT64:
        return NumericConstant.of(-value.isBoolean().doubleValue());
      case FLOAT32:
        return NumericConstant.of(-value.isBoolean().floatValue());
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
        return LongLiteral.of(-value.isBoolean().longValue());
      case UINT64:
        return LongLiteral.of(-value.isBoolean().longValue());
      case MONEY:
        // MONEY values must be DecimalConstant objects; negation goes to that class.
        return ((DecimalConstant) value).negate();
      default:
        throw typeError("-", type);
    }
  }

  /**
   * Applies a relational operator to the two values.
   */
  public static BoolLiteral notEqual(DataType type, Value left, Value right) {
    // The exact negation of equal: it uses the same equals of the getValue results, and type is
    // not read.
    return BoolLiteral.valueOf(!left.getValue().equals(right.getValue()));
  }

  private static IncompatibleTypesException typeError(String opName, DataType type) throws IncompatibleTypesException {
    // Declared to return an exception but always throws it, so callers write throw typeError(...)
    // to end a switch. The message quotes the operator, for example '+'.
    throw new IncompatibleTypesException("'" + opName + "' is not compatible with type " + type);
  }

  /**
   * Applies logical NOT operator.
   * @param value the value to negate
   */
  public static Value logicalNot(DataType type, Value value) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case BOOLEAN:
        // Only BOOLEAN is accepted; numbers are not treated as truth values.
        return BoolLiteral.valueOf(!value.asBoolean());
      default:
        throw typeError("not", type);
    }
  }

  /**
   * Applies logical OR operator to two Boolean values.
   */
  public static Value logicalOr(DataType type, Value left, Value right) throws IncompatibleTypesException {
    switch (type.getKind()) {
      case BOOLEAN:
        // Java || does not read right when left is true.
        return BoolLiteral.valueOf(left.asBoolean() || right.asBoolean());
      default:
        throw typeError("or", type);
    }
  }

  /**
   * Subtracts the right value from the left value using the specified operand type.
   */
  public static Value subtract(DataType type, Value left, Value right) throws IncompatibleTypesException {
    // TIMESTAMP differences are in the same unit as the stored longs, and integral results wrap
    // like add.
    switch (type.getKind()) {
      case FLOAT64:
        return NumericConstant.of(left.isBoolean().doubleValue() - right.isBoolean().doubleValue());
      case FLOAT32:
        return NumericConstant.of(left.isBoolean().floatValue() - right.isBoolean().floatValue());
      case INT08:
      case INT16:
      case INT32:
      case INT64:
      case UINT08:
      case UINT16:
      case UINT32:
      case TIMESTAMP:
        return LongLiteral.of(left.isBoolean().longValue() - right.isBoolean().longValue());
      case UINT64:
        return LongLiteral.of(left.isBoolean().longValue() - right.isBoolean().longValue());
      default:
        throw typeError("-", type);
    }
  }

  /**
   * Converts the specified expression to Disjunction of Conjunctions (OR of ANDs).
   * <p><strong>DNF</strong> is an expression equivalent to the specified expression such
   * that each operand of the {@code OR} expression is an ANDs expression.
   * For example the DNF of {@code X AND (Y OR Z)} is {@code (X AND Y) OR (X AND Z)}.
   * @param expr the expression.
   */
  public static Expression normalize(Expression expr) {
    // The converter's result is cast to Disjunction, so a converter that returns anything else
    // makes this throw ClassCastException.
    return ((Disjunction) new DnfConverter().transform(expr)).toExpr();
  }

  public ExprEvaluator(TemplateSource schema) {
    // Defaults to packed layout.
    this(schema, true);
  }

  public ExprEvaluator(TemplateSource schema, boolean packed) {
    // Both values stay fixed for the evaluator's lifetime, and cached buffers depend on them.
    this.schema = schema;
    this.packed = packed;
  }

  private ByteBuffer allocateFor(Value value, int paddingLength) {
    // The requested size is rounded up to a multiple of the alignment. Example: alignment 8 and
    // size 13 give 13 + (8 - 5) = 16. A size of zero still gets one full alignment unit.
    int pageSize = schema.getAlignment();
    int requiredSize = value.getType().getSizeIn(schema, packed) + paddingLength;

    if (requiredSize == 0)
      requiredSize = pageSize;
    else if (requiredSize % pageSize != 0)
      requiredSize += pageSize - requiredSize % pageSize;

    return BufferUtil.allocateBuffer(requiredSize);
  }

  /**
   * Simplifies the binary expression.
   * @param expr the expression to simplify.
   * @return the simplified expression.
   */
  @Override
  public Expression simplifyBinary(BinaryExpr expr) throws EvaluationException {
    // Returns the same expression, one of its operands, or a newly built BinaryExpr. optimize
    // re-binds kept operands through this evaluator, so rewrites reach nested parts. ADD and
    // BIT_OR break out of the switch to the final zero-operand check.
    switch (expr.getOp()) {
      case OR:
        // A true operand settles OR, so the other side is returned without being bound or
        // optimized. A false operand leaves the other side as the result.
        if (expr.left.isTrueConstant())
          return expr.left;

        if (expr.right.isTrueConstant())
          return expr.right;

        if (expr.left.isFalseConstant())
          return optimize(expr.right);

        if (expr.right.isFalseConstant())
          return optimize(expr.left);

        return expr;
      case ADD:
        // String ADD is concatenation, so the folds that move a constant across a non-constant
        // operand are disabled for strings. Folds that keep operand order stay allowed.
        boolean simplifyLeft = !expr.getType().isString();

        if (expr.right.isConstant()) {
          // Constant operands are evaluated here, so the rewritten tree carries literal values
          // instead of constant subtrees.
          Value valueRight = expr.right.evaluate(this);

          if (expr.left instanceof BinaryExpr) {
            BinaryExpr binaryLeft = (BinaryExpr) expr.left;

            if (binaryLeft.op.isAssociative()) {
              if (binaryLeft.left.isConstant()) {
                // (c1 op X) + c2 becomes (c1 + c2) op X: (3 - X) + 5 gives 8 - X. The constant is
                // added with add, so the result type decides the arithmetic.
                if (simplifyLeft && (binaryLeft.op == BinaryOp.ADD || binaryLeft.op == BinaryOp.SUB)) {
                  Value value = binaryLeft.left.evaluate(this);
                  return new BinaryExpr(expr.getType(), binaryLeft.op, expr.resultType, add(expr.resultType, value,
                    valueRight), binaryLeft.right);
                }
              }
              else if (binaryLeft.right.isConstant()) {
                Value constant = binaryLeft.right.evaluate(this);

                // (X + c1) + c2 becomes X + (c1 + c2), and (X - c1) + c2 becomes X + (c2 - c1): (X
                // - 2) + 5 gives X + 3. For any other operator the code falls through to the zero
                // check.
                switch (binaryLeft.op) {
                  case ADD:
                    return new BinaryExpr(expr.getType(), BinaryOp.ADD, expr.resultType, optimize(binaryLeft.left), add(expr.resultType, constant, valueRight));
                  case SUB:
                    return new BinaryExpr(expr.getType(), BinaryOp.ADD, expr.resultType, optimize(binaryLeft.left), subtract(expr.resultType, valueRight, constant));
                }
              }
            }

          }
          else if (expr.left instanceof UnaryExpr) {
            UnaryExpr unaryLeft = (UnaryExpr) expr.left;

            // (-X) + c becomes c - X, removing the negation.
            if (unaryLeft.op == UnaryOp.NEG)
              return new BinaryExpr(expr.getType(), BinaryOp.SUB, expr.resultType, valueRight, optimize(unaryLeft.operand));
          }
        }
        else if (expr.left.isConstant()) {
          Value valueLeft = expr.left.evaluate(this);
          if (expr.right instanceof BinaryExpr) {
            BinaryExpr binaryRight = (BinaryExpr) expr.right;

            if (binaryRight.op.isAssociative()) {
              // c1 + (c2 op X) becomes (c1 + c2) op X, which keeps operand order and so is also
              // done for strings.
              if (binaryRight.left.isConstant() && (binaryRight.op == BinaryOp.ADD || binaryRight.op == BinaryOp.SUB)) {
                Value constant = binaryRight.left.evaluate(this);
                return new BinaryExpr(expr.getType(), binaryRight.op, expr.resultType, add(expr.resultType, valueLeft, constant), binaryRight.right);
              }
              else if (binaryRight.right.isConstant() && simplifyLeft && (binaryRight.op == BinaryOp.ADD || binaryRight.op == BinaryOp.SUB)) {
                Value constant = binaryRight.right.evaluate(this);
                // c1 + (X op c2) becomes (c1 op c2) + X: 1 + (X - 2) gives -1 + X. Here
                // applyBinary uses expr.getType() rather than resultType.
                return new BinaryExpr(expr.getType(), BinaryOp.ADD, expr.resultType, applyBinary(binaryRight.op, expr.getType(), valueLeft, constant), binaryRight.left);
              }
            }
          }
          else if (expr.right instanceof UnaryExpr) {
          }
        }

        // No regrouping applied, so control goes to the zero-operand check after the switch.
        break;

      case BIT_AND:
        // X & 0 is 0, so the zero operand itself is returned. Otherwise the expression is returned
        // without optimizing its operands.
        if (expr.left.isZero())
          return expr.left;

        if (expr.right.isZero())
          return expr.right;

        return expr;

      case BIT_LSHIFT:
      case BIT_RSHIFT:
      case BIT_URSHIFT:
        // 0 shifted by anything is 0, and a shift by zero is the operand itself, so both cases
        // return the optimized left side.
        if (expr.left.isZero() || expr.right.isZero())
          return optimize(expr.left);

        return expr;

      case AND:

        // A true operand drops out of AND; a false operand settles it without binding the other
        // side.
        if (expr.left.isTrueConstant())
          return optimize(expr.right);

        if (expr.right.isTrueConstant())
          return optimize(expr.left);

        if (expr.left.isFalseConstant())
          return expr.left;

        if (expr.right.isFalseConstant())
          return expr.right;

        return expr;

      case BIT_OR:
        break;

      case MUL:
        // Identity and zero operands are removed first, which also keeps zero away from
        // powerOfTwoExponent in simplifyMultiply. The (Value) casts require constant operands to
        // be Value objects.
        if (expr.left.isOne())
          return optimize(expr.right);

        if (expr.right.isOne())
          return optimize(expr.left);

        if (expr.left.isZero())
          return expr.left;

        if (expr.right.isZero())
          return expr.right;

        if (expr.right.isConstant())
          return simplifyMultiply(expr, optimize(expr.left), (Value) expr.right);

        if (expr.left.isConstant())
          return simplifyMultiply(expr, optimize(expr.right), (Value) expr.left);

        return expr;
      case DIV:
        // A zero or non-constant divisor leaves the expression as is, so any division by zero
        // happens only at evaluation.
        if (expr.right.isOne())
          return optimize(expr.left);

        if (expr.right.isZero() || !expr.right.isConstant())
          return expr;

        return simplifyDivide(expr, optimize(expr.left), (Value) expr.right);
      case MOD:
        // For an unsigned result, X % 2^k equals X & (2^k - 1): X % 8 becomes X & 7. This is
        // limited to unsigned types because signed % keeps the dividend's sign (-1 % 8 is -1,
        // while -1 & 7 is 7).
        if (expr.right.isConstant() && !expr.right.isZero() && isUnsignedType(expr.resultType)) {
          long value = ((Value) expr.right).isBoolean().longValue();
          long highest = Long.highestOneBit(value);

          if (value == highest)
            return new BinaryExpr(expr.getType(), BinaryOp.BIT_AND, expr.resultType, optimize(expr.left), LongLiteral.of(highest - 1));
        }

        return expr;
      default:
        return expr;
    }

    // ADD and BIT_OR: drop a zero operand
    if (expr.left.isZero())
      return optimize(expr.right);

    if (expr.right.isZero())
      return optimize(expr.left);

    return expr;
  }

  /**
   * Sends the expression back through its bind with this evaluator, so simplification reaches
   * nested subexpressions.
   */
  private Expression optimize(Expression expr) throws EvaluationException {
    return expr.bind(this);
  }

  /**
   * Simplifies the specified unary expression.
   */
  @Override
  public Expression simplifyUnary(UnaryExpr unary) {
    // Only NOT is rewritten; any other unary operator is returned unchanged. The operand's
    // category picks the rewrite.
    if (unary.getOp() == UnaryOp.NOT) {
      Expression simplified = null;
      switch (unary.getOperand().getCategory()) {
        case LOGICAL:
          // NOT(X AND Y) simplifies to NOT(X) OR NOT(Y)
          // NOT(X OR Y) simplifies to NOT(X) AND NOT(Y)
          if (unary.getOperand() instanceof BinaryExpr) {
            // Each new NOT goes through simplifyUnary again, so negation is pushed down to the
            // leaves of nested AND and OR trees.
            BinaryExpr binary = (BinaryExpr) unary.getOperand();
            assert(binary.getOp() == BinaryOp.AND || binary.getOp() == BinaryOp.OR);
            BinaryOp newOp = binary.getOp() == BinaryOp.AND ? BinaryOp.OR : BinaryOp.AND;
            simplified = new BinaryExpr(DataType.BOOLEAN_TYPE, newOp, DataType.BOOLEAN_TYPE, simplifyUnary(new UnaryExpr(DataType.BOOLEAN_TYPE, UnaryOp.NOT, binary.getLeft())),
              simplifyUnary(new UnaryExpr(DataType.BOOLEAN_TYPE, UnaryOp.NOT, binary.getRight())));
            break;
          }
          else {
            // NOT(NOT(X)) simplifies to X
            UnaryExpr subExpr = (UnaryExpr) unary.getOperand();

            if (subExpr.isDoubleNegation()) {
              assert(subExpr.getOp() == UnaryOp.NOT);
              simplified = subExpr.getOperand();
            }
            else
              simplified = unary;
          }

          break;

        case REF:
          // A reference that reports isNegation supplies its own negated form; otherwise the NOT
          // stays.
          if (unary.getOperand().isNegation())
            simplified = unary.getOperand().negate();
          else
            simplified = unary;

          break;

        case LIST:
          // The operand's list is changed in place: NOT of its last element is appended, and the
          // same list object is returned as the result.
          ListExpr2 newList = (ListExpr2) unary.getOperand();
          newList.append(simplifyUnary(new UnaryExpr(unary.getType(), UnaryOp.NOT, newList.last())));
          simplified = newList;
          break;

        case RELATIONAL:
          // The comparison with its operator inverted replaces the NOT, so no NOT node remains.
          BinaryExpr expr = (BinaryExpr) unary.getOperand();
          assert(expr.isNegation());
          simplified = expr.withInvertedOp();
          break;

        case NULLTEST:
          // The null test builds its own opposite test.
          simplified = unary.getOperand().negate();
          break;

        default:
          simplified = unary;
      }

      assert(simplified != null);
      return simplified;
    }

    return unary;
  }

  /**
   * Evaluates the array access operator.
   */
  @Override
  public Value evalIndex(ArrayAccess access) throws EvaluationException {
    // The index must evaluate to a LongLiteral, or the cast throws. The element is read directly
    // when the types match and from encoded bytes otherwise.
    Value result = null;
    Value array = access.getArray().evaluate(this);
    int index = ((LongLiteral) access.getIndex().evaluate(this)).toInt();
    DataType elementType = access.getType();

    if (array instanceof StringValue) {
      StringType arrayElement = (StringType) array.getType();

      if (arrayElement.getElement().equals(elementType)) {
        // The bound check uses the declared length; indexes past the actual string still make
        // charAt throw StringIndexOutOfBoundsException.
        if (index > arrayElement.getLength())
          throw new IndexOutOfRangeException(index, arrayElement.getLength());

        // read a character
        result = LongLiteral.of(((StringValue) array).asString().charAt(index));
      }
      else if (elementType.isString()) {
        // A string-typed element is a fixed-width slice: width 3 and index 2 of "abcdefgh" take
        // characters 6 to 8, cut to the string's end, giving "gh". A start past the end makes
        // substring throw.
        int length = ((StringType) elementType).getLength();
        String arrayStr = ((StringValue) array).asString();
        int start = index * length;
        int end = Math.min(start + length, arrayStr.length());
        String res = arrayStr.substring(start, end);
        result = StringValue.of(res);
      }
      else
        result = readValue(encodeString((StringValue) array, arrayElement), index, elementType);
    }
    else if (array instanceof ListValue) {
      ListValue arrayList = (ListValue) array;

      // When the list's element type matches, the stored element expression is evaluated;
      // otherwise the whole list is encoded and read as raw bytes.
      if (arrayList.getArrayType().getElement().equals(elementType))
        result = arrayList.getElement(index).evaluate(this);
      else
        result = readValue(encodeArray((ListValue) array), index, elementType);
    }
    else
      result = readValue(encodeValue((Value) array, array.getType()), index, elementType);
    return result;
  }

  /**
   * Evaluates the binary expression.
   */
  @Override
  public Value evalBinary(BinaryExpr expr) throws EvaluationException {
    // When the two operand expressions are equal, EQ answers true and NEQ false at once, without
    // evaluating either side.
    switch (expr.getOp()) {
      case EQ:
        if (expr.left.equals(expr.right))
          return BoolLiteral.TRUE;
        break;
      case NEQ:
        if (expr.left.equals(expr.right))
          return BoolLiteral.FALSE;
        break;
    }

    // Operands are evaluated left first, then right, before the operator is applied.
    return applyBinary(expr.getOp(), expr.getType(), expr.left.evaluate(this), expr.right.evaluate(this));
  }

  /**
   * Applies the function call.
   * @return evaluated value
   */
  @Override
  public Value evalCall(FunctionCall call) throws EvaluationException {
    Expression[] argExprs = call.getOperands();
    Value[] args = new Value[argExprs.length];

    // Every argument is evaluated, in order, before the function is chosen, so there is no
    // short-circuit.
    for (int i = 0; i < args.length; i++)
      args[i] = argExprs[i].evaluate(this);

    return applyFunction(call.getFunction(), args);
  }

  /**
   * Applies the cast operator.
   */
  @Override
  public Value evalCast(CastExpression cast) throws EvaluationException {
    // The cast's target-type value goes into the format slot, which only the timestamp conversions
    // read.
    return convert((ConversionType) cast.getOp(), cast.getType(), cast.getOperand().evaluate(this), cast.getTargetType());
  }

  /**
   * Evaluates the unknown expression.
   * @return evaluated value.
   */
  @Override
  public Value evalUnknown(BinaryExpression expr) throws EvaluationException {
    Value value = expr.getLeft().evaluate(this);
    assert(value == null) : "not implemented yet";
    throw new ParseErrorException();
  }

  @Override
  public Value evalNullTest(NullTest test) throws EvaluationException {
    // The operand is evaluated first, then tested by identity against NullValue.NULL.
    return applyNullTest((NullCheck) test.getOp(), test.getOperand().evaluate(this));
  }

  /**
   * Evaluates the unary expression.
   * @return evaluated value.
   */
  @Override
  public Value evalUnary(UnaryExpr expr) throws EvaluationException {
    // The operand is evaluated first, then passed to applyUnary with the expression's type.
    return applyUnary((UnaryOp) expr.getOp(), expr.getType(), expr.getOperand().evaluate(this));
  }

  private ByteBuffer encodeArray(ListValue list) throws IncompatibleTypesException {
    // A list is encoded once and then served from the cache.
    ByteBuffer buffer = (ByteBuffer) bufferCache.get(list);

    if (buffer == null) {
      DataType elementType = list.getArrayType().getElement();
      List<Expression> elements = null;

      if (elementType.isString()) {
        // The elements are copied into a new list so that truncating them leaves the ListValue's
        // own list unchanged.
        elements = new ArrayList<>(list.getElements());
        int maxLength = elementType.getSizeIn(schema, packed);

        // strip all elements down to max length
        for (int i = 0; i < elements.size(); i++) {
          String str = ((Value) elements.get(i)).asString();

          // Strings longer than the element size are cut to it: a size of 4 turns "hello" into
          // "hell". A string exactly that long is replaced by an equal copy.
          if (str.length() >= maxLength)
             elements.set(i, StringValue.of(str.substring(0, maxLength)));
        }
      }
      else
        elements = list.getElements();

      buffer = allocateFor(list, 0);

      for (Expression element : elements) {
        assert(element instanceof Value);
        // The element buffer comes back cleared, so setting its limit to the element size makes
        // put copy exactly one element's bytes into the next slot.
        buffer.put(encodeValue((Value) element, elementType).limit(elementType.getSizeIn(schema, packed)));
      }

      bufferCache.put(list, buffer);
    }

    // clear() only resets position and limit; the cached bytes stay, so every reader starts at
    // position 0 and relies on absolute offsets.
    buffer.clear();
    return buffer;
  }

  private ByteBuffer encodeBoolean(BoolLiteral value) throws IncompatibleTypesException {
    // The bytes come from encoding the ConstantFolder true or false constant under that constant's
    // own type.
    return (value.asBoolean() ? encodeValue(ConstantFolder.trueConstant, ConstantFolder.trueConstant.getType()) : encodeValue(ConstantFolder.falseConstant, ConstantFolder.falseConstant.getType()));
  }

  private ByteBuffer encodeValue(Value value, DataType elementType) throws IncompatibleTypesException {
    // The first matching instanceof decides the encoding, so a BoolLiteral is reached only if it
    // is not a LiteralValue.
    if (value instanceof StringValue)
      return encodeString((StringValue) value, elementType);

    if (value instanceof ListValue)
      return encodeArray((ListValue) value);

    if (value instanceof ObjectValue)
      return encodeStruct((ObjectValue) value);

    if (value instanceof OverloadedRef)
      return encodeIndirect((OverloadedRef) value);

    if (value instanceof LiteralValue)
      return encodeNumber((LiteralValue) value, elementType);

    if (value instanceof BoolLiteral)
      return encodeBoolean((BoolLiteral) value);

    // With assertions enabled this stops with AssertionError; otherwise the caller gets
    // IncompatibleTypesException.
    assert false : elementType;
    throw unsupportedType(elementType);
  }

  private ByteBuffer encodeNumber(LiteralValue value, DataType type) throws IncompatibleTypesException {
    ByteBuffer buffer = (ByteBuffer) bufferCache.get(value);

    if (buffer == null) {
      // Narrow integer kinds pass through shortValue, intValue or byteValue before being written
      // with putLong, so an INT16 value of 70000 is stored as 4464.
      buffer = allocateFor(value, 0);

      switch (type.getKind()) {
        case FLOAT64:
          buffer.putDouble(value.isBoolean().doubleValue());
          break;
        case FLOAT32:
          buffer.putFloat(value.isBoolean().floatValue());
          break;
        case INT16:
        case UINT16:
          buffer.putLong(value.isBoolean().shortValue());
          break;
        case INT32:
        case UINT32:
          buffer.putLong(value.isBoolean().intValue());
          break;
        case INT64:
        case UINT64:
          buffer.putLong(value.isBoolean().longValue());
          break;
        case UINT08:
        case INT08:
          buffer.putLong(value.isBoolean().byteValue());
          break;
        case TIMESTAMP:
          buffer.putLong(value.isBoolean().longValue());
          break;
        case MONEY:
          // MONEY stores the unscaled digits: 12.34 with scale 2 is written as 1234.
          buffer.putLong(((DecimalConstant) value).getDecimalValue().unscaledValue().longValue());
          break;
        default:
          throw unsupportedType(type);
      }

      // The cache key is the value alone, so the type used on the first call decides the bytes
      // returned for that value afterwards.
      bufferCache.put(value, buffer);
    }

    buffer.clear();
    return buffer;
  }

  private ByteBuffer encodeString(StringValue value, DataType elementType) {
    // A null elementType means no padding. Otherwise the buffer grows by the difference between
    // the element size and the string's own size: 16 and 5 add 11 bytes.
    assert(elementType == null || elementType.isString());
    ByteBuffer buffer = (ByteBuffer) bufferCache.get(value);

    if (buffer == null) {
      int padding = 0;

      if (elementType != null) {
        int maxLength = elementType.getSizeIn(schema, packed);
        padding = maxLength - value.getType().getSizeIn(schema, packed);
        assert(padding >= 0);
      }

      buffer = allocateFor(value, Math.max(0, padding));
      // The bytes come from BufferUtil.encodeString; any padding follows them.
      buffer.put(BufferUtil.encodeString(value.asString()));

      bufferCache.put(value, buffer);
    }

    buffer.clear();
    return buffer;
  }

  private ByteBuffer encodeStruct(ObjectValue value) throws IncompatibleTypesException {
    ByteBuffer buffer = (ByteBuffer) bufferCache.get(value);

    if (buffer == null) {
      buffer = allocateFor(value, 0);
      // Fields are written in the order of the table's symbols, one after another. A field the
      // object lacks is encoded from its type's getValueDescriptor.
      List<Symbol> tableSymbols = value.getTable().getSymbols();

      for (Symbol param : tableSymbols) {
        Value element = value.get(param.getName());

        if (element == null)
          element = param.getType().getValueDescriptor();

        // Nested strings, lists and objects go back through encodeValue, which uses their own
        // caches.
        buffer.put(encodeValue(element, param.getType()));
      }

      bufferCache.put(value, buffer);
    }

    buffer.clear();
    return buffer;
  }

  private ByteBuffer encodeIndirect(OverloadedRef value) throws IncompatibleTypesException {
    ByteBuffer buffer = (ByteBuffer) bufferCache.get(value);

    if (buffer == null) {
      buffer = allocateFor(value, 0);
      // The reference is resolved with this evaluator's schema and packed flag, and the resolved
      // node must be a Value.
      Value actualValue = (Value) value.resolve(schema, packed).getNode();
      buffer.put(encodeValue(actualValue, actualValue.getType()));
      bufferCache.put(value, buffer);
    }

    buffer.clear();
    return buffer;
  }

  private Value readValue(ByteBuffer buffer, int index, DataType objType) throws IncompatibleTypesException {
    // The element offset is index times the element size, for example index 3 of a 4-byte element
    // gives 12. The absolute gets ignore the buffer position and throw IndexOutOfBoundsException
    // past the limit.
    int factor = objType.getSizeIn(schema, packed);
    int elementOffset = index * factor;

    switch (objType.getKind()) {
      case CHARACTER:
        // Reads one signed byte, so a stored 0xE9 comes back as -23.
        return LongLiteral.of(buffer.get(elementOffset));
      case INT16:
      case UINT16:
        return LongLiteral.ofType(buffer.getShort(elementOffset), objType);
      case INT32:
      case UINT32:
        return LongLiteral.ofType(buffer.getInt(elementOffset), objType);
      case INT64:
      case UINT64:
        return LongLiteral.ofType(buffer.getLong(elementOffset), objType);
      case FLOAT32:
        return NumericConstant.of(buffer.getFloat(elementOffset), objType);
      case FLOAT64:
        return NumericConstant.of(buffer.getDouble(elementOffset), objType);
      case TIMESTAMP:
        return LongLiteral.ofType(buffer.getLong(elementOffset), objType);
    }

    // Kinds without a read case, such as INT08, UINT08, BOOLEAN, MONEY and STRING, end here.
    throw unsupportedType(objType);
  }

  /**
   * Returns the one value depending the specified data type.
   */
  @Override
  public Value one(DataType type) {
    // Six kinds are handled; each returns a shared ConstantFolder constant, except MONEY, which
    // builds a new DecimalConstant on every call. Any other kind, FLOAT32 included, fails the
    // assertion or throws IllegalStateException.
    switch (type.getKind()) {
      case FLOAT64:
        return ConstantFolder.oneValue;
      case INT64:
      case CHARACTER:
        return ConstantFolder.trueValue;
      case UINT64:
        return ConstantFolder.trueHinted;
      case BOOLEAN:
        return ConstantFolder.trueConstant;
      case MONEY:
        return DecimalConstant.fromDecimal(BigDecimal.ONE, DataType.MONEY_TYPE);
    }

    assert(false);
    throw new IllegalStateException();
  }

  /**
   * Returns the zero value depending the specified data type.
   */
  @Override
  public Value zero(DataType type) {
    // Seven kinds are handled, TIMESTAMP among them, which one does not handle. Any other kind
    // ends in the assertion or IllegalStateException.
    switch (type.getKind()) {
      case FLOAT64:
        return ConstantFolder.zeroValue;
      case INT64:
      case CHARACTER:
        return ConstantFolder.falseValue;
      case UINT64:
      case TIMESTAMP:
        return ConstantFolder.falseHinted;
      case BOOLEAN:
        return ConstantFolder.falseConstant;
      case MONEY:
        return DecimalConstant.fromDecimal(BigDecimal.ZERO, DataType.MONEY_TYPE);
    }

    assert(false);
    throw new IllegalStateException();
  }

  private IncompatibleTypesException unsupportedType(DataType type) {
    // Unlike typeError, this returns the exception, and callers throw it.
    return new IncompatibleTypesException("unsupported type: " + type);
  }

  private Expression simplifyDivide(BinaryExpr expr, Expression left, Value right) {
    // The divisor was already checked to be a non-zero constant by simplifyBinary.
    assert(expr.op == BinaryOp.DIV);

    NumericLiteral number = right.getBinding();

    // X / 2^k becomes X >>> k, for example X / 8 becomes X >>> 3. This is done only for unsigned
    // types, because signed division truncates toward zero while a shift does not: -7 / 2 is -3,
    // but -7 >> 1 is -4.
    if (isIntegral(number) && isUnsignedType(expr.resultType)) {
      LongLiteral exp = powerOfTwoExponent(number);

      if (exp != null)
      return new BinaryExpr(expr.type, BinaryOp.BIT_URSHIFT, expr.resultType, left, exp);
    }

    // When no rewrite applies, the original expression is returned and the optimized left is not
    // used.
    return expr;
  }

  private Expression simplifyMultiply(BinaryExpr expr, Expression left, Value right) {
    assert(expr.op == BinaryOp.MUL);

    // Zero and one were removed by simplifyBinary before this call.
    NumericLiteral number = right.getBinding();

    // X * 2^k becomes X << k for any integer result, because even on overflow the low 64 bits of
    // both agree: X * 8 becomes X << 3.
    if (isIntegral(number) && expr.resultType.isInteger()) {
      LongLiteral exp = powerOfTwoExponent(number);

      if (exp != null)
      return new BinaryExpr(expr.type, BinaryOp.BIT_LSHIFT, expr.resultType, left, exp);
    }

    // When the constant is not a power of two, the original expression is returned and the
    // optimized operand is dropped.
    return expr;
  }
}
