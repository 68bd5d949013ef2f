package app.codec;

import fix.dictionary.FieldDef;

class Emitter {
   private final GroupIndex owner;
   final NodeWrapper node;
   private final int index;
   private int counter = 1;
   /** End of the last field, in bytes. */
   private int end;

   Emitter(GroupIndex owner, int index, NodeWrapper node) {
      this.owner = owner;
      this.index = index;
      this.node = node;
   }

   void emitOp(FieldDef field, int first, int second) {
      // Pre-incremented, so the first op gets 2, and fieldCount() reports 1 until an op is
      // emitted.
      int next = ++this.counter;
      int type = field.getNumber();
      // type 8 carries no table value
      int value = type == 8 ? 0 : this.getTableValue();
      this.owner.owner.fillTables(value, next, type, first, second);
      // Keeps the largest second + first seen, so ops may come in any order.
      this.end = Math.max(this.end, second + first);
   }

   void emitRaw(int first, int second, int third, int fourth) {
      this.owner.owner.addEntry(first, second, third, fourth);
   }

   void flush() {
      this.owner.owner.reset();
   }

   int getIndex() {
      return this.owner.indexValue();
   }

   int fieldCount() {
      return this.counter;
   }

   int getTableValue() {
      return this.owner.owner.tableC[this.owner.indexValue()][this.index];
   }

   int getSize() {
      return this.node.getIndex();
   }

   /** Length of the message, in 64-bit words. */
   int getLength() {
      // Rounds bytes up to 8-byte words: 12 bytes give (12 + 7) >> 3 = 2.
      return (this.end + 7) >> 3;
   }
}
