/*
 * Single-bit flags that BlockEmitter.addFlags ORs into its flags, each at most once.
 */
package app.codec;

enum LoopMarker {
	LOOP_PRE_HEADER(1), LOOP_HEADER(2), LOOP_TRAILER(4);

	final int bit;

	LoopMarker(int bit) {
		this.bit = bit;
	}
}
