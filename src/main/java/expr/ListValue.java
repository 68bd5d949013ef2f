/*
 * Holds an evaluated array as a Value wrapping a mutable list of elements typed by an ArrayType;
 * ArrayInitializer.evaluate fills one through add. The list given to the constructor is kept, and
 * getElements and getValue return it as is, so changes made through either are shared. Conversion
 * to another type is refused, and every substitute variant returns a new ListValue built by
 * copyWith.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.ArrayList;
import java.util.List;
import types.ArrayType;
import types.DataType;

public class ListValue extends Value implements Indexable {
   private final List values;

   public ListValue(ArrayType type) {
      this(type, new ArrayList());
   }

   public ListValue(ArrayType type, List values) {
      super(type);
      this.values = values;
   }

   public void add(Value value) {
      values.add(value);
   }

   @Override
   protected Value convert(DataType type, StringValue fmt) throws IncompatibleTypesException {
      // Fails for any target type or format.
      throw new IncompatibleTypesException(getType(), type);
   }

   public ListValue copyWith(ValueVisitor visitor) {
      if (values == null) {
         return new ListValue(getArrayType());
      }
      List list = new ArrayList(values.size());
      // Each element is substituted in order, and the copy keeps the same array type.
      for (Expression element : (List<Expression>) values) {
         list.add(element.substitute(visitor));
      }
      return new ListValue(getArrayType(), list);
   }

   public ArrayType getArrayType() {
      return (ArrayType) getType();
   }

   @Override
   public Expression getElement(int index) {
      return (Expression) values.get(index);
   }

   @Override
   public int elementCount() {
      return values.size();
   }

   @Override
   public List getElements() {
      return values;
   }

   @Override
   public Object getValue() {
      return values;
   }

   @Override
   public void accept(Visitor visitor, Object obj) {
      if (visitor.enter(this, obj)) {
         for (int i = 0; i < values.size(); ++i) {
            // Visitor results replace elements in place only when enter returns true; leave runs
            // regardless.
            values.set(i, visitor.visit((Expression) values.get(i), obj));
         }
      }
      visitor.leave(this, obj);
   }

   @Override
   public Value substituteValue(ValueVisitor visitor) {
      return copyWith(visitor);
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
