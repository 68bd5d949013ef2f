/*
 * Reader over a character sequence with unlimited mark support. The sequence is not copied, so
 * reads see its current contents, and close only rewinds, which leaves the reader usable.
 */
package app.text;

import java.io.Reader;

public class CharSequenceReader extends Reader {

	private final CharSequence source;
	private int markedPos;
	private int pos;
	
	public CharSequenceReader(CharSequence source) {
		assert source != null;
		this.source = source;
	}

	@Override
	public void close() {
		pos=0;
		markedPos=0;
	}

	@Override
	public void mark(int readAheadLimit) {
		// The read-ahead limit is ignored; reset always returns to this position.
		markedPos=pos;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read() {
		if(pos>=source.length()) return -1;
		return source.charAt(pos++);
	}

	@Override
	public int read(char[] array, int offset, int length) {
		// Returns -1 only when already at the end. Otherwise it returns the count copied, which
		// falls short of length when the end comes first; for example, 5 characters left with
		// length 8 gives 5.
		if(pos>=source.length()) return -1;
		assert array!=null:"array is null";
		assert length>=0&&offset+length<=array.length:"array size="+array.length+", offset="+offset+", length="+length;
		int read=0;
		loop:for(int i=0;i<length;i++) {
			int countSignal=read();
			if(countSignal==-1) {
				break loop;
			}
			array[offset+i]=(char)countSignal;
			read++;
		}
		return read;
	}

	@Override
	public void reset() {
		pos=markedPos;
	}

	@Override
	public long skip(long n) {
		assert n>=0:"number of characters to skip is less than zero: "+n;
		if(pos>=source.length()) return 0;
		// Clamps to the end. Example: at position 8 of 10, n of 5 skips 2.
		int end=(int)Math.min(source.length(), pos+n);
		int skipped=end-pos;
		pos=end;
		return skipped;
	}

	@Override
	public String toString() {
		return source.toString();
	}
}
