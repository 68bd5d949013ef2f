/*
 * Lets FrameEncoder write into a PrintStream instead of a socket: a timed read is answered with
 * sixteen zero bytes, a plain read is unsupported, and close does nothing.
 */
package configtool;

import java.io.PrintStream;
import java.nio.ByteBuffer;

import app.net.SocketIo;

abstract class DumpSink implements SocketIo {
  
  final PrintStream out;
  
  protected DumpSink(PrintStream out) {
    this.out=out;
  }
  
  @Override
  public int read(ByteBuffer buffer, int timeout) {
    buffer.putLong(0).putLong(0);
    return buffer.position();
  }
  
  @Override
  public int read(ByteBuffer buffer) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void close() {
  }
}
