/*
 * Represents indexing into an array-valued expression, as a node holding the array and an integer
 * index. Every constructor chains down to the first one, which asserts that the array type is
 * variable-length and that the index type is an integer. The two-argument forms take the element
 * type from the ArrayType, and the int forms wrap the index in a LongLiteral. Evaluation is handed
 * to the evaluator's evalIndex. A visitor can replace both children in place, while substitution
 * builds a fresh copy.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;
import types.ArrayType;
import types.DataType;

public class ArrayAccess extends ExpressionBase {
   private Expression array;
   private Expression index;

   public ArrayAccess(Expression array, DataType type, Expression index) {
      super(type);
      // These checks only run with assertions enabled.
      assert array.getType().isVariableLength();
      assert index.getType().isInteger();

      this.array = array;
      this.index = index;
   }

   public ArrayAccess(Expression array, DataType type, int index) {
      this(array, type, LongLiteral.of(index));
   }

   public ArrayAccess(Expression array, Expression index) {
      // Throws ClassCastException if the array expression's type is not an ArrayType.
      this(array, ((ArrayType) array.getType()).getElement(), index);
   }

   public ArrayAccess(Expression array, int index) {
      this(array, LongLiteral.of(index));
   }

   public ArrayAccess copyWith(ValueVisitor visitor) {
      // The original result type is kept rather than recomputed from the substituted array.
      return new ArrayAccess(array.substitute6(visitor), getType(), index.substitute6(visitor));
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      else if (!(other instanceof ArrayAccess)) {
         return false;
      }
      ArrayAccess that = (ArrayAccess) other;
      // Type is compared too, so the same array and index under different declared types are
      // unequal.
      return array.equals(that.array) && index.equals(that.index)
         && getType().equals(that.getType());
   }

   @Override
   public Value evaluate(Evaluator evaluator) throws EvaluationException {
      return evaluator.evalIndex(this);
   }

   public Expression getArray() {
      return array;
   }

   @Override
   public List getChildren() {
      return Arrays.asList(array, index);
   }

   @Override
   public Expression getTarget() {
      return getArray();
   }

   public Expression getIndex() {
      return index;
   }

   @Override
   public Category getName() {
      return array.getName();
   }

   @Override
   public int hashCode() {
      return 31 * (31 * array.hashCode() + index.hashCode()) + getType().hashCode();
   }

   @Override
   public boolean isConstant() {
      // Constant only when both parts are, e.g. a constant array indexed by a variable is not.
      return array.isConstant() && index.isConstant();
   }

   // An element is assignable when the array expression is.
   @Override
   public boolean isAssignable() {
      return array.isAssignable();
   }

   @Override
   public void accept(Visitor visitor, Object data) {
      // Children are replaced only if enter returns true, but leave runs either way.
      if (visitor.enter(this, data)) {
         array = visitor.visit(array, data);
         index = visitor.visit(index, data);
      }
      visitor.leave(this, data);
   }

   @Override
   public Expression substitute(ValueVisitor visitor) {
      return copyWith(visitor);
   }

   @Override
   public Expression substitute6(ValueVisitor visitor) {
      return copyWith(visitor);
   }
}
