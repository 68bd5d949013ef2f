package fix.dictionary;

/**
 * FIX base types whose values have a bounded length.
 */
public enum FieldType
{
	INT(11),              // "-2147483648"
	SEQ_NUM(10),          // "4294967295"
	BOOLEAN(1),           // "Y" or "N"
	UTC_TIMESTAMP(21);    // "yyyyMMdd-HH:mm:ss.SSS"

	private final int maxLength;

	private FieldType(int maxLength)
	{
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
