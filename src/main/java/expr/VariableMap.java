/*
 * Maps variable names to per-name field maps, held in an array that is searched linearly by name.
 * get and set use the field "$value" for a name's main value. putField creates an entry for an
 * unknown name by growing the array by one slot.
 */
package expr;

import java.util.Arrays;

@SuppressWarnings("all")
public class VariableMap implements Properties {
   private StringMap[] table;

   private int indexOf(String name) {
      if (table != null) {
         for (int i = 0; i < table.length; i++) {
            // Returns the first match, or -1 when the table is null or holds no such name.
            if (table[i].name.equals(name)) {
               return i;
            }
         }
      }
      return -1;
   }

   @Override
   public Object get(String name) {
      int index = indexOf(name);
      return index < 0 ? null : table[index].get("$value");
   }

   @Override
   public void set(String name, Object value) {
      putField(name, "$value", value);
   }

   public void putField(String name, String field, Object value) {
      int index = indexOf(name);
      if (index < 0) {
         // Grow the table by one entry for a new name.
         if (table == null) {
            index = 0;
            table = new StringMap[1];
         }
         else {
            index = table.length;
            table = Arrays.copyOf(table, table.length + 1);
         }
         table[index] = new StringMap(name);
      }
      table[index].put(field, value);
   }
}
