package app.codec;

public class LayoutTable {
   private final FontContext context;
   /**
    * The first entry starts at byte 32; each addEntry moves this on by its size.
    */
   private int offset = 32;
   private final short[] sizes;
   private final short[] offsets;
   private final short[] formats;
   private final short[] kinds;
   private final NodeWrapper[] extras;
   private int count;

   public LayoutTable(FontContext context) {
      // Holds at most 15 entries; a 16th addEntry throws ArrayIndexOutOfBoundsException.
      this.sizes = new short[15];
      this.offsets = new short[15];
      this.formats = new short[15];
      this.kinds = new short[15];
      this.extras = new NodeWrapper[15];
      this.count = 0;
      this.context = context;
   }

   public int addEntry(int kind, int format, int size, NodeWrapper extra) {
      int entryCount = this.context.getEntryCount();
      int entrySize = this.context.getEntrySize();
      // Taken before advancing and shifted past the header: offset 32 with 4 entries of 16 bytes
      // gives 96.
      int entryOffset = this.offset + entryCount * entrySize;
      this.offset += size;

      // entries stay 32-byte aligned
      assert (this.offset & 31) == 0;

      // Stored as short; sizes or offsets above 32767 wrap negative.
      this.sizes[this.count] = (short)size;
      this.offsets[this.count] = (short)entryOffset;
      this.formats[this.count] = (short)format;
      this.kinds[this.count] = (short)kind;
      this.extras[this.count] = extra;
      this.count++;
      return entryOffset;
   }

   public short getOffset(int index) {
      return this.offsets[index];
   }

   public short getSize(int index) {
      return this.sizes[index];
   }

   public int getCount() {
      return this.count;
   }

   public Table getExtra(int index) {
      return this.extras[index];
   }

   public short getKind(int index) {
      return this.kinds[index];
   }

   public short getFormat(int index) {
      return this.formats[index];
   }
}
