package app.codec;

import fix.dictionary.FieldDef;

class Emitter {
   private final GroupIndex owner;
   final NodeWrapper node;
   private final int index;
   private int counter = 1;

   Emitter(GroupIndex owner, int index, NodeWrapper node) {
      this.owner = owner;
      this.index = index;
      this.node = node;
   }

   void emitOp(FieldDef field, int first, int second) {
      int next = ++this.counter;
      int type = field.getType();
      // type 8 carries no table value
      int value = type == 8 ? 0 : this.getTableValue();
      this.owner.owner.addOperation(value, next, type, first, second);
   }

   void emitRaw(int first, int second, int third, int fourth) {
      this.owner.owner.addEntry(first, second, third, fourth);
   }

   void flush() {
      this.owner.owner.reset();
   }

   int getRow() {
      return this.owner.indexValue();
   }

   int getCounter() {
      return this.counter;
   }

   int getTableValue() {
      return this.owner.owner.valueTable[this.owner.indexValue()][this.index];
   }

   int getSize() {
      return this.node.getIndex();
   }
}
