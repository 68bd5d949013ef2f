/*
 * Signals a failed field lookup; a field number is reported in angle brackets, for example <35>.
 */
package fix.dictionary;

public class UnknownFieldException
	extends DictionaryException
{
	public UnknownFieldException(int number)
	{
		super("<" + number + ">");
	}

	public UnknownFieldException(String name)
	{
		super(name);
	}
}
