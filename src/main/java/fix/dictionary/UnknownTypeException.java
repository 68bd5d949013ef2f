/*
 * Signals a failed data type lookup, with the type name as the message.
 */
package fix.dictionary;

public class UnknownTypeException
	extends DictionaryException
{
	public UnknownTypeException(String typeName)
	{
		super(typeName);
	}
}
