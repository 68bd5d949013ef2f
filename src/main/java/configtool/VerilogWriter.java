/*
 * Writes configuration frames as testbench lines of the form 16'hADDR: res <= 32'hTTSSIIVV. TT is
 * the frame's first byte, SS its second, II a data byte's index and VV its value. Only frames
 * whose first byte equals the requested type are printed. Each type family keeps its own address
 * counter, which carries on across frames.
 */
package configtool;

import java.io.PrintStream;
import java.nio.ByteBuffer;

class VerilogWriter extends DumpSink {
	
	private final int configType;
	/**
	 * Address counters per family: frames of type 0x18 start at 256, all others at 0.
	 */
	private int nextAddress = 0;
	private int nextAddressCase20 = 0;
	private int nextAddressCase24 = 256;
	
	VerilogWriter(PrintStream out, int configType) {
		super (out);
		this.configType = configType;
		
	}
	
	@Override
	public void write(ByteBuffer data) {
		
		// Example: type 0x15 with second byte 02 and data bytes 00 07 prints one line, 16'h0000:
		// res <= 32'h15020107; zero values are skipped.
		int nibLine1 = data.get() & 0xff;
		if (nibLine1 != configType)
			return;
		 
		switch (nibLine1) {
		case 0x14:
		case 0x15:
		case 0x16:	
			byte nibLine2 = data.get();
			int nibLine3 = 0;
			while (data.hasRemaining()) {				
				byte nibLine4 = data.get();
				if (nibLine4 != 0) {
					out.print(String.format("16'h%04x", nextAddressCase20));
					out.print(": res <= 32'h");
					out.print(String.format("%02x", nibLine1));
					out.print(String.format("%02x", nibLine2));
					out.print(String.format("%02x", nibLine3));
					out.print(String.format("%02x", nibLine4));
					out.println(";");
					nextAddressCase20++;
				}
				nibLine3++;				
			}
			break;
		case 0x18:
			byte nibLine2_0 = data.get();
			// Peeks at the first data byte without consuming it. If that byte is zero the whole
			// frame is dropped; otherwise zero values are written too.
			if (data.get (data.position()) != 0 ) {
				int nibLine3_0 = 0;
				while (data.hasRemaining()) {
					byte nibLine4_0 = data.get();
					// only the first 40 entries and entry 255 are written
					if (nibLine3_0 >= 0x28 && nibLine3_0 != 0xff) {
						nibLine3_0++;
						continue;
					}
					out.print(String.format("16'h%04x", nextAddressCase24));
					out.print(": res <= 32'h");
					out.print(String.format("%02x", nibLine1 & 0xff));				
					out.print(String.format("%02x", nibLine2_0 & 0xff));				
					out.print(String.format("%02x", nibLine3_0 & 0xff));
					out.print(String.format("%02x", nibLine4_0 & 0xff));
					out.println(";");
					nextAddressCase24++;
					nibLine3_0++;
				}
			}
			break;
		default:
			byte nibLine2_1 = data.get();
			int nibLine3_1 = 0;
			while (data.hasRemaining()) {
				byte nibLine4_1 = data.get();
				if (nibLine4_1 != 0) {
					out.print(String.format("16'h%04x", nextAddress));
					out.print(": res <= 32'h");
					out.print(String.format("%02x", nibLine1));				
					out.print(String.format("%02x", nibLine2_1));				
					out.print(String.format("%02x", nibLine3_1));
					out.print(String.format("%02x", nibLine4_1));
					out.println(";");
					nextAddress++;
				}
				nibLine3_1++;
			}
			break;
		}
	}
}
