package fix.dictionary.model;

import java.nio.ByteOrder;
import java.util.Map;

/**
 * The attributes of a message schema (id, version, byteOrder, ...).
 */
public class SchemaHeader
{
    private final Map attributes;

    public SchemaHeader(Map attributes)
    {
        this.attributes = attributes;
    }

    public Attribute getAttribute(String name)
        throws MissingAttributeException
    {
        String value = (String)attributes.get(name);
        if (value == null)
            throw new MissingAttributeException(name);
        return new Attribute(value);
    }

    /**
     * Returns the byte order of the messages: little-endian unless the
     * schema's byteOrder says bigEndian.
     */
    public ByteOrder getByteOrder()
    {
        return "bigEndian".equals(attributes.get("byteOrder")) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    public static class Attribute
    {
        private final String value;

        Attribute(String value)
        {
            this.value = value;
        }

        public int toInt()
        {
            return Integer.parseInt(value.trim());
        }

        @Override
        public String toString()
        {
            return value;
        }
    }
}
