/*
 * Signals a begin string that matches no FixVersion, carrying that string as the message.
 */
package fix.dictionary;

public class UnknownVersionException
    extends DictionaryException
{
    public UnknownVersionException(String beginString)
    {
        super(beginString);
    }
}
