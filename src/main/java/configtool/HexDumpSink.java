/*
 * Prints each written byte as two lowercase hex digits, one per line; a timed read puts sixteen
 * zero bytes and returns the buffer limit.
 */
package configtool;

import java.io.PrintStream;
import java.nio.ByteBuffer;

class HexDumpSink extends DumpSink {
  
  HexDumpSink(PrintStream out) {
    super(out);
  }

  @Override
  public int read(ByteBuffer buffer, int timeout) {
    buffer.putLong(0).putLong(0);
    return buffer.limit();
  }
  

  @Override
  public void write(ByteBuffer data) {
    while(data.hasRemaining()) {
      out.println(String.format("%02x", data.get()&0xff));
    }
  }
}
