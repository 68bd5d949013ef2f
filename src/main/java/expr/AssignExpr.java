/*
 * Represents an assignment as an expression node whose type is taken from the target at
 * construction. It is never evaluated as a value: evaluate always throws ParseErrorException and
 * isConstant always returns false. Visitors may replace the target and the value in place, and
 * setValue swaps the value. Substitution returns a new node built by copyWith.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;

public class AssignExpr extends BaseExpr {
   private Expression target;
   private Expression value;

   public AssignExpr(Expression target, Expression value) {
      super(target.getType());
      this.target = target;
      this.value = value;
   }

   public AssignExpr copyWith(ValueVisitor visitor) {
      // Target uses substitute while value uses substitute6, and the new node's type is recomputed
      // from the substituted target.
      return new AssignExpr((Expression) target.substitute(visitor), value.substitute6(visitor));
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      else if (other == null) {
         return false;
      }
      else if (!(other instanceof AssignExpr)) {
         return false;
      }
      AssignExpr that = (AssignExpr) other;
      return target.equals(that.target) && value.equals(that.value);
   }

   @Override
   public Value evaluate(Evaluator evaluator) throws ParseErrorException {
      throw new ParseErrorException();
   }

   @Override
   public List getChildren() {
      return Arrays.asList((Expression) target, value);
   }

   @Override
   public ExprCategory getCategory() {
      return ExprCategory.ASSIGN;
   }

   public Expression getTarget() {
      return target;
   }

   public Expression getValue() {
      return value;
   }

   @Override
   public int hashCode() {
      // Target is mixed in before value with factor 31, so swapping them generally changes the
      // hash.
      return (31 + target.hashCode()) * 31 + value.hashCode();
   }

   @Override
   public boolean isConstant() {
      return false;
   }

   public void setValue(Expression value) {
      this.value = value;
   }

   @Override
   public void accept(Visitor visitor, Object obj) {
      if (visitor.enter(this, obj)) {
         target = visitor.visit(target, obj);
         value = visitor.visit(value, obj);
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
}
