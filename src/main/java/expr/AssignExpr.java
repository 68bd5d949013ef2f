package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;

public class AssignExpr extends BaseExpr {
   private AssignableExpr target;
   private Expression value;

   public AssignExpr(AssignableExpr target, Expression value) {
      super(target.getType());
      this.target = target;
      this.value = value;
   }

   public AssignExpr copyWith(ValueVisitor visitor) {
      return new AssignExpr((AssignableExpr) target.substitute(visitor), value.substitute(visitor));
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
   public ExprCategory getKind() {
      return ExprCategory.ASSIGN;
   }

   public AssignableExpr getAssignee() {
      return target;
   }

   public Expression getAssignedValue() {
      return value;
   }

   @Override
   public int hashCode() {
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
         value = visitor.leave(value, obj);
      }
      visitor.leave(this, obj);
   }

   @Override
   public Expression substitute(ValueVisitor visitor) {
      return copyWith(visitor);
   }

   @Override
   public Node substituteNode(ValueVisitor visitor) {
      return copyWith(visitor);
   }
}
