package app.parse;

public interface Span extends Comparable {

	/**
	 * Null span. Compares lower than any other Span.
	 */
	public final Span NONE=new SourceSpan((String)null, null, -1, -1, null);
	
	Span merge(Span other);

	public int end();

	public CharSequence source();

	public String name();

	public int start();
	
	public int lineAt(int offset);

	public int line();

	public boolean isUnknown();
}
