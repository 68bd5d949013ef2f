package fix.dictionary;

/**
 * FIX base types whose values have a bounded length.
 */
public enum FieldType
{
	INT("int", 11),                      // "-2147483648"
	SEQ_NUM("SeqNum", 10),               // "4294967295"
	BOOLEAN("Boolean", 1),               // "Y" or "N"
	UTC_TIMESTAMP("UTCTimestamp", 21);   // "yyyyMMdd-HH:mm:ss.SSS"

	final String typeName;
	private final int maxLength;

	private FieldType(String typeName, int maxLength)
	{
		this.typeName = typeName;
		this.maxLength = maxLength;
	}

	/**
	 * Returns the most characters a value of this type takes in a message.
	 */
	public int maxLength()
	{
		return maxLength;
	}
}
