/*
 * Holds an array literal: an ArrayType plus a mutable list of element expressions, which the
 * constructor and getters share rather than copy. Evaluation requires every element to be constant
 * and gathers each evaluated element, in order, into a new ListValue of the same array type.
 * Visitors replace elements in place through accept, while all three substitute methods build a
 * new initializer through copyWith.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.ArrayList;
import java.util.List;
import types.ArrayType;

@SuppressWarnings("all")
public class ArrayInitializer extends BaseExpr implements Indexable {
   private final List elements;

   public ArrayInitializer(ArrayType type) {
      this(type, new ArrayList());
   }

   public ArrayInitializer(ArrayType type, List elements) {
      super(type);
      this.elements = elements;
   }

   public ArrayInitializer copyWith(ValueVisitor visitor) {
      // A null element list yields a copy with a fresh empty list.
      if (elements == null) {
         return new ArrayInitializer(getArrayType());
      }
      else {
         List list = new ArrayList(elements.size());
         for (Expression element : (List<Expression>) elements) {
            // Elements go through substitute, not substitute6, and keep their order.
            list.add(element.substitute(visitor));
         }
         return new ArrayInitializer(getArrayType(), list);
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      else if (other == null) {
         return false;
      }
      else if (!(other instanceof ArrayInitializer)) {
         return false;
      }
      ArrayInitializer that = (ArrayInitializer) other;
      // Only the elements are compared, so initializers of different array types with equal
      // elements are equal; hashCode likewise hashes only the list.
      return elements.equals(that.elements);
   }

   @Override
   public final Value evaluate(Evaluator evaluator) throws EvaluationException {
      // A non-constant element, such as a variable reference, makes evaluation throw before any
      // element is evaluated.
      if (!isConstant()) {
         throw new ParseErrorException();
      }
      ListValue result = new ListValue(getArrayType());
      for (Expression element : (List<Expression>) elements) {
         result.add(element.evaluate(evaluator));
      }
      return result;
   }

   public ArrayType getArrayType() {
      return (ArrayType) getType();
   }

   @Override
   public List getChildren() {
      return getElements();
   }

   @Override
   public Expression getElement(int index) {
      return (Expression) elements.get(index);
   }

   @Override
   public int elementCount() {
      return elements.size();
   }

   @Override
   public List getElements() {
      return this.elements;
   }

   @Override
   public ExprCategory getCategory() {
      return ExprCategory.INITIALIZER;
   }

   @Override
   public int hashCode() {
      return elements.hashCode();
   }

   @Override
   public boolean isConstant() {
      // An empty list counts as constant, so evaluating it gives an empty ListValue.
      for (Expression element : (List<Expression>) elements) {
         if (!element.isConstant()) {
            return false;
         }
      }
      return true;
   }

   @Override
   public void accept(Visitor visitor, Object obj) {
      if (visitor.enter(this, obj)) {
         for (int i = 0; i < elements.size(); ++i) {
            Expression element = (Expression) elements.get(i);
            element = visitor.visit(element, obj);
            // Writes into the shared list, so anyone holding getElements sees the replaced nodes.
            elements.set(i, element);
         }
      }
      visitor.leave(this, obj);
   }

   @Override
   public Expression substitute(ValueVisitor visitor) {
      return copyWith(visitor);
   }

   @Override
   public Expression substitute6(ValueVisitor visitor) {
      return copyWith(visitor);
   }

   @Override
   public Indexable substituteIndexable(ValueVisitor visitor) {
      return copyWith(visitor);
   }
}
