/*
 * Holds raw bytes as a CHAR-typed field value; getNumber is always null, and the raw value is the
 * byte array itself. toString decodes with the named charset, or the platform default when none is
 * given, and turns an unsupported charset name into IllegalStateException.
 */
package fix.dictionary.model;

import java.io.UnsupportedEncodingException;

public class BytesValue
	extends FieldValue
{
    private final byte[] bytes;
    private final String charset;
    private final int length;

    public BytesValue(byte[] bytes, String charset, int length)
    {
        super(PrimitiveType.CHAR);
        this.bytes= bytes;
        this.charset = charset;
        this.length = length;
    }

    @Override
    public Number getNumber()
    {
        return null;
    }

    @Override
    public Object getRawValue()
    {
        return bytes;
    }

    @Override
    public String toString()
    {
        try
        {
            return charset == null ? new String(bytes) : new String(bytes, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
