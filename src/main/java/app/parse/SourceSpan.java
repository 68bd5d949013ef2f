/*
 * Value object for a range of offsets in a named source, with line and column looked up on demand
 * through a shared line map; start -1 marks an unknown span. Equality and hashing use only the
 * name and the two offsets, and ordering compares starts.
 */
package app.parse;

import linemap.LineMap;

public class SourceSpan implements Span {

	public final CharSequence source;
	public final LineMap lineMap;
	public final String name;
	public final int start;
	public final int end;

	public SourceSpan(String name, CharSequence source, int startOffset, int endOffset, LineMap lineMap) {
		this.source=source;
		this.start=startOffset;
		this.end=endOffset;
		this.name=name;
		this.lineMap=lineMap;
	}

	public SourceSpan(SourceSpan other) {
		this.source=other.source;
		this.start=other.start;
		this.end=other.end;
		this.name=other.name;
		this.lineMap=other.lineMap;
	}
	
	
	/**
	 * Subtracts the starts, so a negative result means this span begins earlier; the unknown start
	 * -1 sorts before real offsets.
	 */
	public int order(Span other) {
		return start-other.start();
	}

	public final boolean sameAs(Span other) {
		return name.equals(other.name())
				&& start==other.start()
				&& end==other.end();
	}

	@Override
	public boolean equals(Object other) {
		if( ! (other instanceof Span)) return false;
		if(this==other) return true;
		return sameAs((Span)other);
	}

	/**
	 * @return The span which contains both <code>this</code> and <code>other</code>. Assumes <code>this</code> and
	 * <code>other</code> are from the same resource (i.e. their names are the same value!)
	 */
	@Override
	public Span merge(Span other) {
		// An unknown start on either side yields the other span's start; the end is the larger of
		// the two. Example: merging 5..9 with -1..12 gives 5..12. The result keeps this span's
		// name, source and map.
		int startOffset=start;
		if(startOffset==-1) startOffset=other.start();
		else if(other.start()!=-1) startOffset=Math.min(startOffset, other.start());
		int endOffset=Math.max(end, other.end());
		return new SourceSpan(name, source, startOffset, endOffset, lineMap);
	}

	@Override
	public int end() {
		return end;
	}

	@Override
	public CharSequence source() {
		return source;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public int start() {
		return start;
	}

	/* (non-Javadoc)
	 * @see app.parse.Span#lineAt(int)
	 */
	@Override
	public int lineAt(int line) {
		// Returns the column of start on the given line, or -1 without a map; toString passes
		// line() here.
		return lineMap!=null? lineMap.columnOf(line, start):-1;
	}

	/* (non-Javadoc)
	 * @see app.parse.Span#line()
	 */
	@Override
	public int line() {
		return lineMap!=null? lineMap.lineOf(start):-1;
	}

	/* (non-Javadoc)
	 * @see app.parse.Span#isUnknown()
	 */
	@Override
	public boolean isUnknown() {
		return start==-1;
	}

	/**
	 * Like withEnd and withRange, returns this when nothing changes, so callers may get the same
	 * object back.
	 */
	public SourceSpan shiftStart(int amount) {
		if(amount==0) return this;
		return new SourceSpan(name, source, start+amount, end, lineMap);
	}

	public SourceSpan withEnd(int newEnd) {
		if(end==newEnd) return this;
		return new SourceSpan(name, source, start, newEnd, lineMap);
	}

	public SourceSpan withRange(int newStart, int newEnd) {
		if(start==newStart && end==newEnd) return this;
		return new SourceSpan(name, source, newStart, newEnd, lineMap);
	}

	public int hashCode() {
		int result=name.hashCode();
		int factor=31;
		result=factor*result+start;
		result=factor*result+end;
		return result;
	}

	public String toString() {
		int line=line();
		return this.name+" ("+line+", "+lineAt(line)+")";
	}

	@Override
	public int compareTo(Object o) {
		// Any argument that is not a Span fails this cast.
		return order((Span)o);
	}
}
