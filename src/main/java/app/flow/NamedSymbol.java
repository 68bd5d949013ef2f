/*
 * A void-typed variable identified only by name. equals and hashCode use the name alone, so two
 * instances with the same name are equal whatever their nullable flags.
 */
package app.flow;

import expr.VariableExpr;
import types.DataType;

class NamedSymbol extends VariableExpr {
   private final String name;

   NamedSymbol(String name, boolean nullable) {
      super(DataType.VOID_TYPE, nullable);
      this.name = name;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof NamedSymbol)) {
         return false;
      }
      NamedSymbol other = (NamedSymbol)o;
      return name.equals(other.name);
   }

   @Override
   public String getVariableName() {
      return name;
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }
}
