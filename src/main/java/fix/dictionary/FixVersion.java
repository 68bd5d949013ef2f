/*
 * Lists the supported FIX versions in ascending order, each with its begin string formed by
 * prefixing "FIX". Because of that order, ordinal comparison gives version ordering.
 */
package fix.dictionary;

public enum FixVersion
{
	FIX40(".4.0"),
	FIX41(".4.1"),
	FIX42(".4.2"),
	FIX43(".4.3"),
	FIX44(".4.4"),
	FIX50(".5.0"),
	FIX50SP1(".5.0SP1"),
	FIX50SP2(".5.0SP2"),
	FIXT11("T.1.1");

    private final String beginString;
    private static int maxBeginStringLength;

    /**
     * Case-insensitive linear match, so "fix.4.4" yields FIX44. Unmatched input throws
     * UnknownVersionException, and null input throws NullPointerException.
     */
    public static FixVersion fromBeginString(
        String beginString
    )
        throws UnknownVersionException
    {
        for (FixVersion v : values())
        {
        	if (beginString.equalsIgnoreCase(v.beginString))
        		return v;
        }

        throw new UnknownVersionException(beginString);
    }

    public static int getMaxBeginStringLength()
    {
    	// Zero marks "not computed yet", since no begin string is empty. The result is 10, from
    	// "FIX.5.0SP1".
    	if (maxBeginStringLength == 0)
    	{
    		for (FixVersion v : values())
    		{
    			maxBeginStringLength = Math.max(maxBeginStringLength, v.getBeginString().length());
    		}
    	}
    	return maxBeginStringLength;
    }

    private FixVersion(String l)
    {
        this.beginString = "FIX" + l;
    }

    public String getBeginString()
    {
        return beginString;
    }
    
    /**
     * Uses declaration order, so FIXT11 counts as later than FIX50SP2.
     */
    public boolean isAtLeast(FixVersion expectedVersion)
    {
        return compareTo(expectedVersion) >= 0;
    }

    @Override
    public String toString()
    {
    	return this.getBeginString();
    }
}
