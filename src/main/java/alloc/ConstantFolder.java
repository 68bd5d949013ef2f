/*
 * Keeps one shared literal object for each boolean and numeric constant, and limits value
 * numbering to constant expressions; fromCondition maps a BoolLiteral onto the shared true or
 * false integer literal.
 */
package alloc;

import expr.BoolLiteral;
import expr.Expression;
import expr.LongLiteral;
import expr.NumericConstant;
import types.DataType;

/**
 * Value numbering for constant expressions, with shared constant literals.
 */
public final class ConstantFolder extends ValueNumbering
{
/*----------------------------------------------------------------------------------------------
 | Static methods
 \----------------------------------------------------------------------------------------------*/
public static LongLiteral fromCondition(BoolLiteral condition_)
  {
    // Returns a shared instance rather than a new literal, so every folded true is the identical
    // object trueValue and every false is falseValue.
    return condition_.asBoolean() ? trueConstant : falseConstant;
  }

/*----------------------------------------------------------------------------------------------
 | Static members
 \----------------------------------------------------------------------------------------------*/

  public static final LongLiteral trueValue=LongLiteral.of(1L);


  /**
   * Same value as trueValue, but built with an explicit unsigned 64-bit type.
   */
  public static final LongLiteral trueHinted=LongLiteral.ofType(1L, DataType.UINT64_TYPE);


  public static final LongLiteral falseValue=LongLiteral.of(0L);


  public static final LongLiteral falseHinted=LongLiteral.ofType(0L, DataType.UINT64_TYPE);


public static final NumericConstant oneValue=NumericConstant.of(1.0);


public static final NumericConstant zeroValue=NumericConstant.of(0.0);


/**
 * These are aliases of trueValue and falseValue, not separate literals, so a reference comparison
 * against either name matches.
 */
public static final LongLiteral trueConstant=trueValue;


public static final LongLiteral falseConstant=falseValue;

/*----------------------------------------------------------------------------------------------
 | Interface methods
 \----------------------------------------------------------------------------------------------*/
@Override
public int indexOf(Expression expression_)
  {
    // With assertions enabled, a non-constant expression fails here; otherwise all numbering is
    // left to ValueNumbering.
    assert expression_.isConstant();
    return super.indexOf(expression_);
  } // indexOf(Expression)

} // ConstantFolder
